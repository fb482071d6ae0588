/*
 * Receives TWSDK's verified login and its numbered results; TwAPI implements it.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

public interface TWSDKListener {
    void onAuthResult(TwUser user, boolean isAllowCallbackToCp);

    void onResult(int code, String msg);
}
