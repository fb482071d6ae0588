/*
 * Stand-in for the device-identifier library's entry (the library can't be had here): it finds
 * no identifier service on the device and says so.
 */
package com.eltator.gamesdk.utils;

import android.app.Application;
import android.util.Log;

public class MDIDHelper {
    public static class Pre {
        public static void InitEntry(Application application) {
            Log.i("eltator", "device identifier: not supported on this device");
        }
    }
}
