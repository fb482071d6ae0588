package com.eltator.gamesdk.utils;

import android.content.Context;

/**
 * Keeps the application context for code that runs without an activity.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
