/*
 * Stand-in for the Android device that hosts this app (it can't be had here): Robolectric runs
 * the app as Android would, and this class does the host's part and no more. It starts the
 * platform-server stand-in on 127.0.0.1, points the SDK at it through BaseService's backup-domain
 * preferences, gives the device OpenGL ES 2.0, starts the app (TWApplication, then LaunchActivity), grants the permissions that
 * LaunchActivity asks for and follows it into MainActivity. Then it reads the page's calls from
 * standard input, one a line: "NAME JSON" (JSON may be left out) hands JSON to the handler
 * registered under NAME, "back" presses the back key, "click TEXT" presses the button of the
 * showing dialog with that text. After each line it lets the main looper and the network finish
 * and prints what native sent to the page and any toast or dialog that came up.
 */
package host;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.qxzbazsy.LaunchActivity;
import com.eltator.qxzbazsy.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private int sent;
    private int toasts;
    private Dialog dialog;
    private boolean launchImage;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServer server = new PlatformServer(String.valueOf(TWPluginFactory.getInstance().getMetaData(app).get("ELTATOR_APPKEY"))).start();
        pointAt(app, server);

        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Intent next;
        while ((next = shadowOf(launch).getNextStartedActivity()) == null || next.getComponent() == null) {
            step();
        }
        System.out.println("started " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("back")) {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (line.startsWith("click ")) {
                click(line.substring(6));
            } else if (!line.isEmpty()) {
                String[] call = line.split(" ", 2);
                if (EgretNativeAndroid.last == null || !EgretNativeAndroid.last.callFromPage(call[0], call.length > 1 ? call[1] : null)) {
                    System.out.println("no handler: " + call[0]);
                }
            }
            settle();
        }
        server.stop();
    }

    /**
     * Points the SDK at the server through BaseService's backup-domain preferences (kept, and the
     * server's entry after the built-in one), on a device with OpenGL ES 2.0.
     */
    public static void pointAt(Application app, PlatformServer server) {
        SPUtils.put(app, "BACKUPDOMAINURL", server.url());
        SPUtils.put(app, SPUtils.BACKUPDOMAINNUM, 10);
        SPUtils.put(app, "BACKUPDOMAININDEX", 1);
        setGlEsVersion(app, 0x20000);
    }

    public static void setGlEsVersion(Application app, int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private void click(String text) {
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && text.equals(button.getText().toString())) {
                    button.performClick();
                    return;
                }
            }
        }
        System.out.println("no button: " + text);
    }

    /** Runs the main looper, with its clock, as time passes, until nothing new shows for a second. */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 20; quiet++) {
            step();
            if (report()) {
                quiet = 0;
            }
        }
    }

    private void step() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private boolean report() {
        boolean changed = false;
        EgretNativeAndroid egret = EgretNativeAndroid.last;
        for (; egret != null && sent < egret.sentToPage.size(); sent++, changed = true) {
            System.out.println("page <- " + egret.sentToPage.get(sent));
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != dialog && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("dialog: " + describe(latest));
            changed = true;
        }
        ViewGroup root = egret == null ? null : egret.getRootFrameLayout();
        boolean image = root != null && root.getChildCount() > 0 && root.getChildAt(root.getChildCount() - 1) instanceof ImageView;
        if (image != launchImage) {
            launchImage = image;
            System.out.println("launch image " + (image ? "shown" : "removed"));
            changed = true;
        }
        return changed;
    }

    private String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" | ").append(shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    text.append(" [").append(button.getText()).append(']');
                }
            }
        }
        WebView page = find(dialog.getWindow().getDecorView());
        if (page != null) {
            text.append(" page ").append(shadowOf(page).getLastLoadedUrl());
        }
        return text.toString();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
