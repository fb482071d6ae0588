/*
 * Reads and writes the private preferences file by the runtime type of the value or default:
 * Integer, Boolean, Long and Float use their typed setters and getters, and anything else is a
 * string.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences; get returns the type of its default value.
 */
public class SPUtils {
    public static final String BACKUPDOMAINNUM = "BACKUPDOMAINNUM";
    private static final String FILE_NAME = "eltator_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Written with commit, so a value kept by the crash handler survives the process ending.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type, null and Double included, is stored as its String.valueOf text, so
            // null becomes "null" and 1.5d becomes "1.5".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * The default's type picks the getter, so it must match the stored type: a value put as an
     * Integer must be read with an Integer default.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Reached for a String or null default; get(context, key, null) returns the stored string
        // or null.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        // Also committed synchronously.
        sp(context).edit().remove(key).commit();
    }
}
