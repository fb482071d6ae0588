/*
 * init stores the Application and installs this singleton as the process-wide default handler,
 * keeping the handler that was there before. On a crash, uncaughtException writes two SPUtils
 * entries, the report text and the time, and then hands the crash on. collectDeviceInfo and join
 * are static and build that report text without needing an instance.
 */
package com.eltator.game.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwCrashHandlerInfoUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the text of an uncaught exception, with the device info, for the next start to report,
 * then lets the handler that was there before run.
 */
public class TwCrashHandler implements Thread.UncaughtExceptionHandler {
    private static TwCrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static TwCrashHandler getInstance() {
        if (instance == null) {
            instance = new TwCrashHandler();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already the default stops a second init from saving itself
        // as previous, which would make uncaughtException call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The stored text is the stack trace, a newline, then one key=value per line in the order
        // versionName, versionCode, brand, model, release, sdk.
        SPUtils.put(context, TwCrashHandlerInfoUtils.CRASHHANDLERINFO, trace + "\n" + join(collectDeviceInfo(context), null));
        // Epoch milliseconds as text, saved beside the report.
        SPUtils.put(context, TwCrashHandlerInfoUtils.ERRORLOGTIME, String.valueOf(System.currentTimeMillis()));
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        // With no context only the four Build fields are collected; the insertion-ordered map
        // keeps them in the order added.
        if (context != null) {
            info.put("versionName", CommonFunctionUtils.getVersion(context));
            info.put("versionCode", String.valueOf(CommonFunctionUtils.getVersionCode(context)));
        }
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }

    /**
     * key=value pairs, one a line unless another separator is given.
     */
    public static String join(Map<String, String> map, String separator) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // No separator goes before the first pair. For example, brand=A and model=B joined
            // with ", " give "brand=A, model=B", and with null they end up on separate lines.
            text.append(text.length() == 0 ? "" : separator == null ? "\n" : separator)
                    .append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }
}
