/*
 * Covers what happens before and around the SDK's init: the application start with its proxy
 * listeners, devices without OpenGL ES 2.0, the backup-domain switch of BaseService's URLs, the
 * crash log and the error-log posts. BaseService keeps its URLs in static String fields that init
 * rewrites, so tests read and set them by reflection and put them back. restart clears the
 * activity and bridge statics so a second start runs init again. The SDK's tagged log lines, read
 * through ShadowLog, show requests that never reached the local server.
 */
package com.eltator.gamesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.eltator.AppTestBase;
import com.eltator.game.sdk.TWApplication;
import com.eltator.game.sdk.TWApplicationListener;
import com.eltator.game.sdk.TwCrashHandler;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwCrashHandlerInfoUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.logreport.sdk.MediaChannel;
import com.eltator.qxzbazsy.MainActivity;
import com.eltator.qxzbazsy.jni.JniTool;
import host.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application's start, the SDK's init with its backup domains, the crash and error logs. */
public class SdkInitTest extends AppTestBase {
    private static final String LOG = "/log/sdkErrorLog.php";
    private static final String DOWN = "http://127.0.0.1:1";

    /**
     * Listener named in the application metadata; it records its attach and create calls in a
     * static list that the first test clears and reads.
     */
    public static class Proxy implements TWApplicationListener {
        static final List<String> calls = new ArrayList<>();

        public void onTwProxyAttachBaseContext(Context base) {
            calls.add("attach");
        }

        public void onTwProxyCreate() {
            calls.add("create");
        }

        public void onTwProxyConfigurationChanged(Configuration newConfig) {}
    }

    /** MainActivity started again in the same process, as after the app was ended. */
    private void restart() {
        // Clearing these statics makes startMain build a new activity and bridge, as a new process
        // would.
        MainActivity.instance = null;
        EgretNativeAndroid.last = null;
        startMain();
    }

    private void startApplication() {
        TWApplication application = new TWApplication();
        // attachBaseContext runs before onCreate, the order the framework uses for an application.
        application.attachBaseContext(app);
        application.onCreate();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("eltator").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void applicationStartRunsNamedProxiesAndOneLoginOnlyWhenSet() {
        var meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The empty entry between the commas and the unknown class name are both skipped; only
        // Proxy is created and called.
        meta.putString("ELTATOR_APPLICATION_PROXY_NAME", Proxy.class.getName() + ",,com.eltator.NoSuchProxy");
        Proxy.calls.clear();
        startApplication();
        assertEquals(List.of("attach", "create"), Proxy.calls);
        assertTrue(MediaChannel.calls.contains("initLogReport"));
        // Without ELTATOR_ONELOGIN_APPID no one-tap sign-in starts.
        assertFalse(logged("one-tap"));

        meta.putString("ELTATOR_ONELOGIN_APPID", "77");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", android.os.Process.myPid(), null);
        // Reported as the :push process, the app runs its proxies again but skips one-tap sign-in
        // even with the app ID set.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        startApplication();
        assertEquals(2, Proxy.calls.size());
        assertFalse(logged("one-tap"));

        process.processName = app.getPackageName();
        startApplication();
        // Proxies run on every start, whatever the process name; one-tap sign-in starts only once
        // the process name is the package name.
        assertEquals(List.of("attach", "create", "attach", "create"), Proxy.calls);
        assertTrue(logged("one-tap sign-in stand-in started for 77"));
    }

    @Test
    public void deviceWithoutGlEs2GetsTheToastAndNoHandlers() throws Exception {
        // Cleared by reflection so the activity starts with no runtime yet.
        Field launcher = JniTool.class.getDeclaredField("launcher"); // none yet, as in a new process
        launcher.setAccessible(true);
        launcher.set(null, null);
        // Version 0 reports no OpenGL ES 2.0 support.
        setGlEsVersion(0);
        // SdkTool still sends __init_callback through JniTool, which has no runtime: the app ends there.
        assertThrows(NullPointerException.class, () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> false);
        });
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // The bridge exists but got no handlers, so callFromPage returns false.
        assertFalse(EgretNativeAndroid.last.callFromPage("getSDKPlatformID", null));
    }

    @Test
    public void backupDomainsSwitchEveryUrlAndAreStoredOnceAndADownServerLeavesThem() throws Exception {
        // A backup domain whose port refuses connections: init cannot switch to it, so every URL
        // stays as it was.
        SPUtils.put(app, "BACKUPDOMAINURL", DOWN);
        List<String> before = urls(null);
        startMain();
        assertEquals(before, urls(null));

        SPUtils.put(app, "BACKUPDOMAINURL", server.url());
        // Every URL is set to stale text, so the following start must rewrite them all from the
        // working backup domain.
        urls("stale");
        restart();
        for (String url : urls(null)) {
            assertTrue(url, url.contains("=" + server.url()));
        }
        restart();
        // A third start keeps the stored backup-domain list at two entries rather than adding
        // more.
        assertEquals(2, new JSONObject((String) SPUtils.get(app, "BACKUPDOMAIN", "")).getJSONArray("lists").length());
    }

    @Test
    public void initAnswersOnceNoBackupDomainResolves() throws Exception {
        Field client = TwHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient resolving = (OkHttpClient) client.get(TwHttpUtils.getInstance());
        // a device whose resolver finds no name, with Android's message
        client.set(TwHttpUtils.getInstance(), resolving.newBuilder().dns(host -> {
            throw new UnknownHostException("Unable to resolve host \"" + host + "\": No address associated with hostname");
        }).build());
        SPUtils.put(app, SPUtils.BACKUPDOMAINNUM, 0);
        try {
            startMain();
        } finally {
            client.set(TwHttpUtils.getInstance(), resolving);
        }
        assertEquals(BaseService.WWW, SPUtils.get(app, "BACKUPDOMAINURL", ""));
    }

    /** BaseService's URLs (the agreement page's stays) as NAME=URL, first set to set if given. */
    private static List<String> urls(String set) throws Exception {
        List<String> urls = new ArrayList<>();
        for (Field f : BaseService.class.getFields()) {
            // XIEYIHTML is neither set nor listed, so the agreement page's URL is never
            // overwritten.
            if (f.getType() == String.class && !f.getName().equals("XIEYIHTML")) {
                if (set != null) {
                    f.set(null, set);
                }
                urls.add(f.getName() + "=" + f.get(null));
            }
        }
        return urls;
    }

    /** BaseService's URLs as a new process has them: read from a copy of the class no start has touched. */
    private static void builtInUrls() throws Exception {
        // Class.forName with initialize set to true runs the static initialisers of the class as
        // loaded by the system class loader, so its fields hold the values written in the class.
        Class<?> untouched = Class.forName(BaseService.class.getName(), true, ClassLoader.getSystemClassLoader());
        for (Field f : untouched.getDeclaredFields()) {
            // Only static, non-final String fields are copied across; final ones are left as they
            // are.
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Field own = BaseService.class.getDeclaredField(f.getName());
                own.setAccessible(true);
                own.set(null, f.get(null));
            }
        }
    }

    @Test
    public void crashTextIsPostedAtTheNextInitAndDeletedOnceTheServerTookIt() throws Exception {
        List<Throwable> chained = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is installed first, so the one TwCrashHandler installs can be shown
        // to pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        TwCrashHandler.getInstance().init(app);
        IllegalStateException crash = new IllegalStateException("boom-42");
        // Calling the installed default handler directly feeds it a crash without ending the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), chained);
        Thread.setDefaultUncaughtExceptionHandler(original);
        // The crash time the handler stored, compared later with the posted error_time.
        String time = (String) SPUtils.get(app, TwCrashHandlerInfoUtils.ERRORLOGTIME, "");

        SPUtils.put(app, "BACKUPDOMAINURL", DOWN);
        // The backup domain and the error-log URL both point at the refusing port, so the crash
        // text cannot be delivered and must stay stored.
        BaseService.SDKERRORLOG_URL = DOWN + LOG;
        startMain();
        waitFor(() -> logged(DOWN + LOG + "?msg="));
        assertFalse(TwCrashHandlerInfoUtils.getCrashHandlerInfo(app).isEmpty());

        // Restores the URLs written in the class before pointing the SDK back at the local server.
        builtInUrls();
        AppHost.pointAt(app, server);
        restart();
        // The stored crash text is deleted only once the server accepted it.
        waitFor(() -> TwCrashHandlerInfoUtils.getCrashHandlerInfo(app).isEmpty());
        Map<String, String> sent = server.received(LOG).get(0);
        assertTrue(sent.get("msg").contains("boom-42") && sent.get("msg").contains("model=" + Build.MODEL));
        // A crash is posted as type 3.
        assertEquals("3", sent.get("type"));
        assertEquals(time, sent.get("error_time"));
    }

    @Test
    public void errorLogsReachTheServerWithTheirFields() {
        startMain();
        SystemService.getInstance().upInfoToServer(1, "no session");
        SystemService.getInstance().upInfoToServer("Pay", "a,b");
        LogReportUtils.getDefault().doPayErrorReport("pay failed", "http://p/pay", "a=1");
        LogReportUtils.getDefault().onLoginErrorReport(1, 5, "bad", "u", "p");
        // syncUpErrorToServer returns the HTTP status: 200 here, and -1 below when the post cannot
        // be made.
        assertEquals(200, SystemService.getInstance().syncUpErrorToServer("Sync", "sync failed"));
        waitFor(() -> server.received(LOG).size() == 5);

        // The msg begins with the message and a newline, followed by device fields such as brand.
        Map<String, String> error = sent("msg", "no session\n");
        assertTrue(error.get("msg").contains("brand=" + Build.BRAND));
        assertEquals("1", error.get("type"));
        Map<String, String> info = sent("log", "a-b");
        // The comma in the info text arrives as a dash: "a,b" is sent as "a-b".
        assertEquals("Pay 1 1001 1.0", String.join(" ", info.get("class"), info.get("placeid"), info.get("agentid"), info.get("versionname")));
        // The pay error joins the URL and its parameters with a question mark.
        assertEquals("http://p/pay?a=1", sent("msg", "pay failed").get("url"));
        assertEquals("2", sent("msg", "pay failed").get("type"));
        // The login error is sent as type 1, with its code, message, URL and parameters as JSON in
        // msg.
        assertEquals("1", sent("msg", "{\"ret\":5,\"msg\":\"bad\",\"url\":\"u\",\"parameters\":\"p\"}").get("type"));
        assertEquals("3", sent("msg", "sync failed").get("type"));

        String url = BaseService.SDKERRORLOG_URL;
        BaseService.SDKERRORLOG_URL = DOWN + LOG;
        // A refused connection gives -1; the URL is put back afterwards for the rest of the run.
        assertEquals(-1, SystemService.getInstance().syncUpErrorToServer("Sync", "lost"));
        BaseService.SDKERRORLOG_URL = url;
    }

    /** The error log whose key starts with that text. */
    private static Map<String, String> sent(String key, String start) {
        // orElseThrow fails the test when no such log was posted.
        return server.received(LOG).stream().filter(p -> p.getOrDefault(key, "").startsWith(start)).findFirst().orElseThrow();
    }
}
