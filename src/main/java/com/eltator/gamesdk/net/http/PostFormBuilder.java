package com.eltator.gamesdk.net.http;

import android.app.Activity;

import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class PostFormBuilder {
    private final OkHttpClient client;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;
    private Activity activity;
    private String progressMsg;

    PostFormBuilder(OkHttpClient client) {
        this.client = client;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Names the action the server is to do; with withAppInfo the app's id and channel go along.
     */
    public PostFormBuilder addDo(String action, boolean withAppInfo) {
        params.put("do", action);
        if (withAppInfo) {
            params.put("appID", TwBaseInfo.gAppId);
            params.put("channelID", TwBaseInfo.gChannelId);
        }
        return this;
    }

    /**
     * With show and an activity, a loading dialog with msg stays up until the answer comes.
     */
    public PostFormBuilder isShowprogressDia(boolean show, Activity activity, String msg) {
        this.activity = show ? activity : null;
        this.progressMsg = msg;
        return this;
    }

    public TwHttpRequest build() {
        return new TwHttpRequest(client, url, params, activity, progressMsg);
    }
}
