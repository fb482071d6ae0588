/*
 * Base for typed answer handlers. TwHttpRequest hands it either a parsed JSON body, which it
 * converts to T, or a failure, which it routes through the hooks.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.google.gson.JsonObject;

/**
 * Receives an answer parsed into T. On a failure the hooks run first, in this order:
 * onErrorData (with the request), onErrorReportCode, onFailShowOnUi; then onError.
 */
public abstract class Callback<T> {
    /**
     * The target type; JsonObject skips Gson and is passed on as it is.
     */
    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int code, String msg);

    /**
     * The default logs the URL, form and error; override it to change or silence that line.
     */
    public void onErrorData(int errorCode, String errorMsg, String reqUrl, String reqContent) {
        TwLogUtils.e(reqUrl + "?" + reqContent + " -> " + errorCode + " " + errorMsg);
    }

    public void onErrorReportCode(int errorCode, String errorMsg) {
    }

    public void onFailShowOnUi(int errorCode, String errorMsg) {
    }

    void deliver(JsonObject body, TwHttpRequest request) {
        T t;
        try {
            t = clazz == JsonObject.class ? clazz.cast(body) : JsonUtils.fromJson(body.toString(), clazz);
        } catch (RuntimeException e) {
            fail(TwHttpRequest.ERROR_PARSE, "数据解析错误: " + body, request);
            return;
        }
        onNext(t);
    }

    void fail(int code, String msg, TwHttpRequest request) {
        // The request supplies the URL and form text for the default log line.
        onErrorData(code, msg, request.getUrl(), request.getContent());
        onErrorReportCode(code, msg);
        onFailShowOnUi(code, msg);
        onError(code, msg);
    }
}
