package com.eltator.qxzbazsy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltator.AppTestBase;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start and the page's plain queries, as JniTool and MainActivity answer them.
 */
public class PageBridgeTest extends AppTestBase {

    @Test
    public void launcherReachesTheGameWhichGetsTheManifestPlatform() {
        launch();
        // The launcher hands the game its own preloadPath in the starting intent.
        assertEquals(LaunchActivity.preloadPath, started.getStringExtra("preloadPath"));

        Robolectric.buildActivity(MainActivity.class, started).setup();
        // The init callback arrives after setup returns, so the test waits for it rather than
        // reading at once.
        waitFor(() -> page("__init_callback") != null);
        assertEquals("{\"platFormType\":\"20011\"}", page("__init_callback"));
    }

    @Test
    public void gameStartsAgainAfterTheFirstOneWasClosed() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> page("__init_callback") != null);
        first.pause().stop().destroy();
        // Clearing the first runtime means any runtime seen afterwards was made by the second
        // start.
        EgretNativeAndroid.last = null;
        // MainActivity.instance must now be the second activity, not the destroyed one.
        assertSame(startMain(), MainActivity.instance);
    }

    @Test
    public void fixedAndSdkRepliesGoBackUnderTheirNames() {
        startMain();
        call("getSDKPlatformID", null);
        call("getSDKPlatformSystem", "{}");
        call("getSDKAID", null);
        call("getPhoneInfo", null);
        call("getPackageInfo", null);
        call("isIPhoneXSeries", null);
        assertEquals("{\"platFormType\":\"20011\"}", page("getSDKPlatformID"));
        assertEquals("{\"platFormType\":\"20011\",\"platFormSystem\":10}", page("getSDKPlatformSystem"));
        assertEquals("{\"aid\":\"\"}", page("getSDKAID"));
        assertEquals("{\"UA\":\"0000\",\"IMSI\":\"0000\",\"IMEI\":\"0000\",\"OperatorName\":\"0000\",\"NetworkState\":\"0000\",\"mac\":\"0000\"}", page("getPhoneInfo"));
        assertEquals("{\"cid\":\"1\",\"cient_ver\":0}", page("getPackageInfo"));
        assertEquals("{\"code\":-1}", page("isIPhoneXSeries"));
    }

    @Test
    public void clipboardContentIsEmptyUntilTextIsCopied() {
        MainActivity main = startMain();
        call("getClipboardContent", null);
        // With nothing copied yet, the content is an empty string, not missing or null.
        assertEquals("{\"content\":\"\"}", page("getClipboardContent"));

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "invite-42"));
        call("getClipboardContent", null);
        assertEquals("{\"content\":\"invite-42\"}", page("getClipboardContent"));
    }

    @Test
    public void hideLoadingViewRemovesTheLaunchImageOnce() {
        startMain();
        FrameLayout root = EgretNativeAndroid.last.getRootFrameLayout();
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertTrue(((ImageView) root.getChildAt(0)).getDrawable() != null);

        call("hideLoadingView", null);
        // The handler runs on a bridge thread, so the test idles the main looper to let any work
        // it posted there run before counting children.
        idle(10);
        assertEquals(0, root.getChildCount());
        // A second call finds no image and leaves the empty root as it is, without failing.
        call("hideLoadingView", null);
        idle(10);
        assertEquals(0, root.getChildCount());
    }
}
