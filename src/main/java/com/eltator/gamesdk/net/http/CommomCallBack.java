package com.eltator.gamesdk.net.http;

/**
 * Receives a successful answer's msg and its data as text (a JSON string's value, else the JSON).
 */
public interface CommomCallBack {
    void onSucceed(String message, String data, TwHttpRequest request);

    void onFailure(int code, String msg);
}
