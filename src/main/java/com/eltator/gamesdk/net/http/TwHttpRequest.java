/*
 * Holds one form POST built by PostFormBuilder and sends it over the shared OkHttp client, either
 * blocking through syncWithOkhttp or queued through enqueue. enqueue shows the optional loading
 * dialog and sorts the response on OkHttp's thread. post then moves to the main looper to dismiss
 * the dialog and hand a body or a failure to an Answer. The three execute overloads adapt Answer
 * to a typed Callback, to a CommomCallBack, or to a handler that only logs. The params map is the
 * builder's own LinkedHashMap, so the form and getContent keep insertion order.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One form POST. Answers reach the callback on the main thread: a transport error is code -1,
 * an HTTP status other than 200 is that status, a ret other than 1 is that ret with the server's
 * msg, and text that is not a JSON object is code -2.
 */
public class TwHttpRequest {
    public static final int ERROR_NET = -1;
    public static final int ERROR_PARSE = -2;
    /**
     * Bound to the main looper; every queued answer goes through it, so callbacks may touch the
     * UI.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final String url;
    private final Map<String, String> params;
    /**
     * Null when no dialog is wanted; enqueue and post both test it, so show and dismiss stay
     * paired.
     */
    private final Activity activity;
    private final String progressMsg;

    TwHttpRequest(OkHttpClient client, String url, Map<String, String> params, Activity activity, String progressMsg) {
        this.client = client;
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.progressMsg = progressMsg;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The form as sent, key=value pairs joined by &amp;.
     */
    public String getContent() {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values go in unencoded, and a null prints as "null", so this text is for logs; for
            // example {do=login, appID=7} gives do=login&appID=7.
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return content.toString();
    }

    private Call newCall() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field; FormBody also URL-encodes what getContent
            // shows raw.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // A fresh Call for each send, since an OkHttp Call can run only once.
        return client.newCall(new Request.Builder().url(url).post(form.build()).build());
    }

    /**
     * Sends without waiting for the answer; a failure is only logged.
     */
    public void execute() {
        // The empty onSucceed drops the body; onFailure writes the URL, code and message to the
        // log.
        execute(new CommomCallBack() {
            @Override
            public void onSucceed(String message, String data, TwHttpRequest request) {
            }

            @Override
            public void onFailure(int code, String msg) {
                TwLogUtils.e(url + " failed: " + code + " " + msg);
            }
        });
    }

    public void execute(final Callback<?> callback) {
        enqueue(new Answer() {
            @Override
            public void onAnswer(JsonObject body) {
                // Passing TwHttpRequest.this lets the callback read the URL and form for its error
                // log.
                callback.deliver(body, TwHttpRequest.this);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.fail(code, msg, TwHttpRequest.this);
            }
        });
    }

    public void execute(final CommomCallBack callback) {
        enqueue(new Answer() {
            @Override
            public void onAnswer(JsonObject body) {
                JsonElement data = body.get("data");
                // A missing data or JSON null gives ""; a string or number gives its plain value
                // ("abc" without quotes); an object or array gives its JSON, for example {"a":1}.
                String text = data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                // A missing msg becomes an empty string.
                callback.onSucceed(body.has("msg") ? body.get("msg").getAsString() : "", text, TwHttpRequest.this);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Sends on the calling thread and returns the raw response, or null when it could not be sent.
     */
    public Response syncWithOkhttp() {
        try {
            // Blocks the calling thread, so it must not run on the main thread; no dialog is
            // shown, and the caller must close the returned Response.
            return newCall().execute();
        } catch (IOException e) {
            TwLogUtils.e(url + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Internal result shape: either a body with ret 1, or a code and message.
     */
    private interface Answer {
        void onAnswer(JsonObject body);

        void onFail(int code, String msg);
    }

    private void enqueue(final Answer answer) {
        if (activity != null) {
            // Shown before the call is queued, so it covers the whole round trip; it is
            // cancelable, and dismissing it does not stop the request.
            TwLoadingDialog.showDialogForLoading(activity, progressMsg, true);
        }
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null; String.valueOf turns that into "null".
                post(answer, null, ERROR_NET, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the response is closed before any branch, so every
                // path releases the connection.
                String text = response.body().string();
                response.close();
                // Any status other than 200, other 2xx codes included, fails with that status and
                // the HTTP reason phrase; the body is not looked at.
                if (response.code() != 200) {
                    post(answer, null, response.code(), response.message());
                    return;
                }
                try {
                    // Non-JSON text, a JSON array, or a missing or non-numeric ret each throw a
                    // RuntimeException and end in the parse-error branch.
                    JsonObject body = JsonParser.parseString(text).getAsJsonObject();
                    int ret = body.get("ret").getAsInt();
                    // Only ret 1 succeeds; {"ret":0,"msg":"busy"} fails with code 0 and msg busy,
                    // and a missing msg gives "".
                    if (ret == 1) {
                        post(answer, body, 0, null);
                    } else {
                        post(answer, null, ret, body.has("msg") ? body.get("msg").getAsString() : "");
                    }
                } catch (RuntimeException e) {
                    // The raw text is appended so the log shows what came back.
                    post(answer, null, ERROR_PARSE, "数据解析错误: " + text);
                }
            }
        });
    }

    private void post(final Answer answer, final JsonObject body, final int code, final String msg) {
        // Called on OkHttp's thread; the body of run executes on the main thread in post order.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // Dismissed before the answer runs, so a handler that opens the shared loading
                    // dialog again is not closed by this request.
                    TwLoadingDialog.cancelDialogForLoading();
                }
                // A non-null body means success; onAnswer and onFail never both run.
                if (body != null) {
                    answer.onAnswer(body);
                } else {
                    answer.onFail(code, msg);
                }
            }
        });
    }
}
