/*
 * Lazily made singleton that owns one OkHttpClient; post() gives a new PostFormBuilder bound to
 * it, so every request shares its pool and timeouts.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.service.BaseService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry to the SDK's form POSTs, all over one OkHttp client.
 */
public class TwHttpUtils {
    private static TwHttpUtils instance;
    /**
     * Ten-second connect and read limits; a timeout reaches callbacks as ERROR_NET.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The first call creates the instance under the class lock; later calls return it.
     */
    public static TwHttpUtils getInstance() {
        if (instance == null) {
            synchronized (TwHttpUtils.class) {
                if (instance == null) {
                    instance = new TwHttpUtils();
                }
            }
        }
        return instance;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder(client);
    }

    /**
     * Builder preset with BaseService's token URL; the caller adds params and builds.
     */
    public PostFormBuilder postURL_GETTOKEN() {
        return post().url(BaseService.URL_GETTOKEN);
    }
}
