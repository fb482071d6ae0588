package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.game.sdk.TWPluginFactory;

public class TWHttpUtils {
    /**
     * The application's meta-data value of that name, or null when it is missing.
     */
    public static Object getObjectFromMateData(Context context, String key) {
        return TWPluginFactory.getInstance().getMetaData(context).get(key);
    }
}
