/*
 * Calls from the H5 game that the host activity implements, taking parsed JSON.
 */
package com.eltator.qxzbazsy.jni;

import org.json.JSONObject;

/**
 * 暴露给h5的接口
 */
public interface IJni {


    void enterGame(JSONObject data);

    void pay(JSONObject data);

    void report(JSONObject data);

}
