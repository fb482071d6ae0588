/*
 * Static helpers that read two meta-data entries through TWHttpUtils.getObjectFromMateData, plus
 * the package's version name and code from PackageManager.
 */
package com.eltator.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltator.game.sdk.utils.TWHttpUtils;

/**
 * Identity of this build for the logs: the site (channel) and agent (app) ids from the manifest,
 * and the package version.
 */
public class CommonFunctionUtils {
    public static String getSiteId(Context context) {
        // String.valueOf turns a null lookup result into the text "null" rather than a null
        // reference.
        return String.valueOf(TWHttpUtils.getObjectFromMateData(context, "ELTATOR_CHANNELID"));
    }

    public static String getAgentId(Context context) {
        return String.valueOf(TWHttpUtils.getObjectFromMateData(context, "ELTATOR_APPID"));
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty name, or code 0 below, when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Flag 0 asks for no extra package details; NameNotFoundException becomes null, which both
     * version getters turn into a default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
