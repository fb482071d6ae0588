/*
 * Exercises page calls and Android events that the SDK turns into server posts, dialogs and
 * media-hook entries. Role reports go through the page's report handler. The back key and the
 * agreement open dialogs that are inspected through Robolectric shadows. The lifecycle is driven
 * by an ActivityController while a dynamic proxy records which TWActivityCallback methods the SDK
 * forwarded. Each test starts MainActivity and waits for __init_callback before driving it.
 */
package com.eltator.gamesdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.eltator.AppTestBase;
import com.eltator.game.sdk.TWActivityCallback;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.logreport.sdk.MediaChannel;
import com.eltator.qxzbazsy.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Role data, the exit dialog, the user agreement and the activity's lifecycle, through TwAPI.
 */
public class GameEventsTest extends AppTestBase {
    @Test
    public void eachReportTypeSendsItsDataTypeAndAnOtherTypeNothing() {
        startMain();
        // Each report uses its type as the role ID so the posts can be told apart; of the five
        // types, levelUp is the one expected to send nothing.
        for (String type : new String[] {"loginServer", "createRoleInfo", "enterGameView", "postRoleLevel", "levelUp"}) {
            call("report", "{\"SERVER_ID\":\"7\",\"SERVER_NAME\":\"S7\",\"ROLO_ID\":\"" + type + "\",\"ROLO_NAME\":\"hero\","
                    + "\"ROLE_LEVEL\":\"3\",\"ROLE_CTIME\":\"1700000000\",\"ROLE_MTime\":\"1\",\"VIP_LEVEL\":\"2\",\"type\":\"" + type + "\"}");
        }
        // Four posts are awaited, and the extra idle gives a fifth, if one were sent, time to
        // arrive before the rows are checked.
        waitFor(() -> server.received("/api/sdk_up_data.php").size() == 4);
        idle(200);
        Map<String, String> types = new TreeMap<>();
        for (Map<String, String> p : server.received("/api/sdk_up_data.php")) {
            types.put(p.get("roleID"), p.get("dataType"));
            // Every post carries the same role fields; guildId is never sent, so the lookup gives
            // null and String.join writes it as the text null.
            assertEquals("hero|7|S7|3|1700000000|2|null", String.join("|", p.get("roleName"), p.get("serverID"),
                    p.get("serverName"), p.get("roleLevel"), p.get("roleCreateTime"), p.get("vip"), p.get("guildId")));
        }
        // The TreeMap orders rows by role ID, showing data types 1 to 4 for the four types that
        // post.
        assertEquals("{createRoleInfo=2, enterGameView=3, loginServer=1, postRoleLevel=4}", types.toString());
        assertEquals(4, MediaChannel.calls.stream().filter(c -> c.startsWith("submitExtendData {")).count());
        assertTrue(MediaChannel.calls.stream().anyMatch(c -> c.contains("\"roleID\":\"postRoleLevel\"") && c.contains("\"dataType\":4")));
    }

    @Test
    public void backKeyOffersExitAndContinueOnlyClosesTheDialog() {
        MainActivity main = startMain();
        // Both halves of the key press are dispatched, as a real back press delivers them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The media hook sees exactly one exit call for this one press.
        assertEquals(1, Collections.frequency(MediaChannel.calls, "onExitResult"));

        // The positive button is the continue choice: it closes the dialog and leaves the activity
        // running, while the neutral one carries the exit label.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void userAgreementShowsTheAgreementPage() {
        startMain();
        call("userAgreement", null);
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The agreement page is a WebView somewhere inside the dialog's view tree.
        WebView web = findWebView(dialog.getWindow().getDecorView());
        assertEquals(BaseService.XIEYIHTML, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesSdkCallbacksAndReports() {
        List<String> seen = new ArrayList<>();
        // The proxy records the name of each callback method the SDK calls and returns null from
        // every one.
        TWSDK.getInstance().setActivityCallback((TWActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TWActivityCallback.class}, (proxy, m, args) -> {
                    seen.add(m.getName());
                    return null;
                }));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> page("__init_callback") != null);
        MainActivity main = c.get();
        assertTrue(MediaChannel.calls.contains("onLauncherCreateReport"));
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, main.getRequestedOrientation());

        seen.clear();
        MediaChannel.calls.clear();
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        // Orientation is 1 for portrait and 2 for landscape, so 3 minus the current value swaps
        // them: 3 − 2 = 1.
        turned.orientation = 3 - turned.orientation;
        c.pause().stop().restart().start().resume().newIntent(new Intent()).saveInstanceState(new Bundle())
                .windowFocusChanged(true).configurationChange(turned);
        Intent pick = new Intent("pick");
        main.startActivityForResult(pick, 5);
        // Delivers the result for the request above, which reaches the activity's
        // onActivityResult.
        shadowOf(main).receiveResult(pick, 0, null);
        c.pause().stop().destroy();
        for (String name : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onSaveInstanceState", "onWindowFocusChanged", "onConfigurationChanged", "onActivityResult", "onDestroy"}) {
            assertTrue(name, seen.contains(name));
            // onStart and onWindowFocusChanged reach the callback but have no report; every other
            // name here has a report named after it.
            assertTrue(name, name.equals("onStart") || name.equals("onWindowFocusChanged")
                    || MediaChannel.calls.contains(name + "Report"));
        }
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
