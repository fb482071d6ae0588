/*
 * Sends error-level messages, with the caller's tag, to android.util.Log.
 */
package com.eltator.gamesdk.log;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
