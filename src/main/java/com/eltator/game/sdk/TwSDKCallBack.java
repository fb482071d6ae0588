package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.model.ExtensionBean;

/**
 * What the SDK tells the game; codes are those of TWConstants.
 */
public interface TwSDKCallBack {
    void onExitResult(boolean isExisted);

    void onInitResult(int resultCode);

    void onLoginResult(TwUser user);

    void onPayResult(int result);

    void onLogoutResult(int result);

    void onExtension(ExtensionBean extension);

    void onDeleteAccountResult(boolean b);
}
