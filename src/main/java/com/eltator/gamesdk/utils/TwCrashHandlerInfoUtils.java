package com.eltator.gamesdk.utils;

import android.content.Context;

/**
 * The crash text that TwCrashHandler kept for the next start, and its time (ERRORLOGTIME).
 */
public class TwCrashHandlerInfoUtils {
    public static final String CRASHHANDLERINFO = "CRASHHANDLERINFO";
    public static final String ERRORLOGTIME = "ERRORLOGTIME";

    public static String getCrashHandlerInfo(Context context) {
        return (String) SPUtils.get(context, CRASHHANDLERINFO, "");
    }

    public static void delCrashHandlerInfo(Context context) {
        SPUtils.remove(context, CRASHHANDLERINFO);
        SPUtils.remove(context, ERRORLOGTIME);
    }
}
