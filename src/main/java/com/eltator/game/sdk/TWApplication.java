/*
 * Application subclass that passes attachBaseContext, onConfigurationChanged and onCreate on to
 * the TWSDK singleton, but only when the current process is the app's main process, so other
 * processes of the same package skip SDK setup; onTerminate only logs.
 */
package com.eltator.game.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class TWApplication extends Application {

    //判断当前进程，避免重复初始化
    private boolean isMainProgress()
    {
        // Returns true only when an entry in the running-process list has this process's pid and a
        // name equal to the package name, so a secondary process such as "pkg:remote" gets false.
        // If the lookup throws, true is returned and setup still happens.
        try {
            ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
            String mainProcessName = getPackageName();
            int myPid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            return true;
        }
        return false;
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("eltator","application attachBaseContext");

        // attachBaseContext runs before onCreate, so TWSDK loads its params, metadata and proxy
        // list here before onAppCreate needs them.
        if (isMainProgress()) {
            TWSDK.getInstance().onAppAttachBaseContext(this, base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("eltator","application onConfigurationChanged");

        if (isMainProgress()) {
            TWSDK.getInstance().onAppConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("eltator","application onAppCreate");

        if (isMainProgress()) {
            TWSDK.getInstance().onAppCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("eltator","application onTerminate");
    }
}
