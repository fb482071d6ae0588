/*
 * Fetches a URL with an HTTP GET on a new background thread and hands the body to a callback on
 * the main thread. The worker reads the whole stream into memory only on status 200 and decodes it
 * as UTF-8. It disconnects whenever a connection was opened. Any other status or any exception
 * leaves the result null. The result, null or not, is then posted through a Handler bound to the
 * main Looper, so the callback runs on the UI thread and never on the worker.
 */
package com.eltator.qxzbazsy.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET off the main thread; the body, or null on any failure, is answered on the main thread.
 */
public class AsynNetUtils {

    public interface Callback {
        void onResponse(String response);
    }

    public static void get(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A status such as 404 throws nothing here, so it skips the read and leaves
                    // response null without a log line.
                    if (connection.getResponseCode() == 200) {
                        InputStream input = connection.getInputStream();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        input.close();
                        response = output.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Log.w("AsynNetUtils", url + ": " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and response is reassigned above.
                final String result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }).start();
    }
}
