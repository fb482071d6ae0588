/*
 * Both methods find their engine by reflection at run time, so neither engine library is needed to
 * build. A missing class is ignored quietly; any other reflection failure is printed.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;

/**
 * Resumes a game engine's player when that engine is in the app; without it nothing happens.
 */
public class SafeLibUtil {
    public static void resumeCocos2dx(Activity activity) {
        try {
            // onResume is looked up as a public static method with no arguments, hence the null
            // receiver.
            Class.forName("org.cocos2dx.lib.Cocos2dxHelper").getMethod("onResume").invoke(null);
        } catch (ClassNotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeUnityPlayer(Activity activity) {
        try {
            // Only a probe: it throws ClassNotFoundException when Unity is absent.
            Class.forName("com.unity3d.player.UnityPlayer");
            // Expects a public field named mUnityPlayer on the activity's class; without it,
            // NoSuchFieldException is printed.
            Object player = activity.getClass().getField("mUnityPlayer").get(activity);
            player.getClass().getMethod("resume").invoke(player);
        } catch (ClassNotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
