/*
 * Lazily made singleton that owns one OneLoginHelper, created by init and returned by getHelper.
 */
package com.eltator.gamesdk.onelogin;

import standin.OneLoginHelper;

/**
 * Holds the one-tap sign-in service's helper, made on init.
 */
public class TwOneLoginManager {
    private static TwOneLoginManager instance;
    private OneLoginHelper helper;

    public static TwOneLoginManager getInstance() {
        if (instance == null) {
            instance = new TwOneLoginManager();
        }
        return instance;
    }

    public void init() {
        // Later init calls keep the first helper.
        if (helper == null) {
            helper = new OneLoginHelper();
        }
    }

    /**
     * Null until init has run.
     */
    public OneLoginHelper getHelper() {
        return helper;
    }
}
