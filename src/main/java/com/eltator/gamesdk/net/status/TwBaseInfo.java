package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * Process-wide SDK state: the game activity and the app's platform identity from the manifest.
 */
public class TwBaseInfo {
    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gTencentMtype;
    public static LoginReturn gSessionObj;
}
