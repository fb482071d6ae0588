package com.eltator;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.sdk.MediaChannel;
import com.eltator.qxzbazsy.LaunchActivity;
import com.eltator.qxzbazsy.MainActivity;

import host.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does: the platform-server stand-in on 127.0.0.1, the SDK pointed at
 * it through BaseService's backup-domain preferences, a device with OpenGL ES 2.0.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static PlatformServer server;
    protected Application app;
    /** The intent of the activity the launcher started last. */
    protected Intent started;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new PlatformServer("a3f1c9e27b5d4e80").start();
        }
        server.clear();
        MediaChannel.calls.clear();
        MainActivity.instance = null;
        EgretNativeAndroid.last = null;
        AppHost.pointAt(app, server);
    }

    @After
    public void closeLoadingDialog() {
        TwLoadingDialog.cancelDialogForLoading();
    }

    protected void setGlEsVersion(int version) {
        AppHost.setGlEsVersion(app, version);
    }

    /** Starts the launcher, grants its permissions and waits until it starts MainActivity. */
    protected LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        waitFor(() -> (started = shadowOf(launch).getNextStartedActivity()) != null && started.getComponent() != null);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return launch;
    }

    /** MainActivity as the launcher starts it, once the page has had __init_callback. */
    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page("__init_callback") != null);
        return main;
    }

    /** The page's call of a handler that native registered. */
    protected static void call(String name, String message) {
        if (!EgretNativeAndroid.last.callFromPage(name, message)) {
            fail("no handler " + name);
        }
    }

    /** The last message native sent to the page under that name, or null. */
    protected static String page(String name) {
        String found = null;
        for (String sent : EgretNativeAndroid.last == null ? java.util.List.<String>of() : EgretNativeAndroid.last.sentToPage) {
            if (sent.startsWith(name + " ")) {
                found = sent.substring(name.length() + 1);
            }
        }
        return found;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle(20);
        }
    }

    protected static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
