/*
 * Lazily created singleton that reads the application's manifest meta-data and wraps it as
 * TWSDKParams, which TwAPI.initSDK reads for the app id, key and channel.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TWPluginFactory {
    private static TWPluginFactory instance;

    public static TWPluginFactory getInstance() {
        if (instance == null) {
            instance = new TWPluginFactory();
        }
        return instance;
    }

    public TWSDKParams getSDKParams(Context context) {
        return new TWSDKParams(getMetaData(context));
    }

    /**
     * The application's meta-data, empty when there is none.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package and absent meta-data both end here, so callers always get a Bundle,
        // and a missing key simply reads as null.
        return new Bundle();
    }
}
