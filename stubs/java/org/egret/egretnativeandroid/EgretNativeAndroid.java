/*
 * Stand-in for the Egret native runtime (the engine can't be had here). It renders nothing and
 * loads no page, only logs its path. It keeps the handlers the app registers, so that the page's
 * side (the start, a test) can call one by name with a message, and it keeps and logs what native
 * sends to the page. As the runtime does, it runs each of the page's calls on a bridge thread, not on
 * the UI thread, and returns once the handler has returned.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    /** The runtime made last, which the page's side talks to. */
    public static EgretNativeAndroid last;

    public final Config config = new Config();
    /** What native sent to the page, each as "NAME MESSAGE", in order. */
    public final List<String> sentToPage = new ArrayList<>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Context context;
    private FrameLayout rootLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    /** True when the device reports OpenGL ES 2.0 or later, which the runtime needs. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i("EgretNativeAndroid", "to page: " + name + " " + message);
        sentToPage.add(name + " " + message);
    }

    /**
     * The page's call: runs the handler registered under name on a bridge thread and waits for
     * it, false when there is none. What the handler throws ends that thread, as on a device.
     */
    public boolean callFromPage(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        Thread bridge = new Thread(() -> callback.callback(message), "EgretBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean initialize(String path) {
        Log.i("EgretNativeAndroid", "page: " + path);
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }
}
