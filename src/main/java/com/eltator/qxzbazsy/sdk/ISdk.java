/*
 * Declares the init, lifecycle, login, exit and payment calls an SDK bridge implements.
 */
package com.eltator.qxzbazsy.sdk;

import org.json.JSONObject;

public interface ISdk {
    void initSDK();

    void exitGame();

    void onResume();

    void onPause();

    void login();

    void pay(JSONObject data);
}
