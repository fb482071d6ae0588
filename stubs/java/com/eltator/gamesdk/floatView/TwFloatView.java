/*
 * Stand-in for the platform's floating user-centre button and its red packet (their service can't
 * be had here): it shows nothing.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.util.Log;

public class TwFloatView {
    private static TwFloatView instance;

    public static TwFloatView getInstance() {
        if (instance == null) {
            instance = new TwFloatView();
        }
        return instance;
    }

    public void initHongBao() {
        Log.i("eltator", "red packet stand-in: none");
    }

    public void startFloatView(Activity activity) {
        Log.i("eltator", "float view stand-in: not shown");
    }
}
