package com.eltator.game.sdk;

import android.os.Bundle;

/**
 * The SDK's settings, read from the application's meta-data.
 */
public class TWSDKParams {
    private final Bundle metaData;

    public TWSDKParams(Bundle metaData) {
        this.metaData = metaData;
    }

    /**
     * The value as text whatever its type in the manifest, or null when it is missing.
     */
    public String getString(String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
