/*
 * Writes error-level messages under the fixed tag eltator.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

public class TwLogUtils {
    public static void e(String msg) {
        Log.e("eltator", msg);
    }
}
