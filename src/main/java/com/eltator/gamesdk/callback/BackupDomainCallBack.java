/*
 * Result of loading the backup-domain list: the parsed bean, or an error code and message.
 */
package com.eltator.gamesdk.callback;

import com.eltator.gamesdk.net.model.BackupDomainBean;

public interface BackupDomainCallBack {
    void initBackupDomainSucc(BackupDomainBean bean);

    void initBackupDomainError(int code, String msg);
}
