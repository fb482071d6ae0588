/*
 * Hosts the Egret native player that runs the H5 game and passes the game's requests on to the
 * platform SDK. startEgret builds and configures the player, registers the message handlers here
 * and in JniTool, loads the chosen game URL and covers the screen with a launch image until
 * hideLoadingView removes it. The static instance field is how JniTool's handlers reach this
 * activity, so onCreate must have set it before H5 messages arrive. Lifecycle, activity-result,
 * new-intent and configuration callbacks are each passed on to TwAPI after the framework call.
 * Most SDK requests that arrive from H5 are posted to the UI thread.
 */
package com.eltator.qxzbazsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltator.gamesdk.TwAPI;
import com.eltator.qxzbazsy.jni.IJni;
import com.eltator.qxzbazsy.jni.JniTool;
import com.eltator.qxzbazsy.sdk.SdkTool;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IJni {

    private final String TAG = "MainActivity";

    public static final String appState = "state";
    public static final String appError = "error";
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    public static final String errorIndexLoadFailed = "load";
    public static final String errorJSLoadFailed = "start";
    public static final String errorJSCorrupted = "stopRunning";


    /**
     * Keeps the Bundle given to the onCreate that last passed the instance check.
     */
    public static Bundle instanceState;

    /**
     * Created by startEgret and null until then; setExternalInterfaces, the isIPhoneXSeries reply
     * and the root layout all depend on it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Assigned when it is null or its activity is destroyed, so it points at the MainActivity that
     * runs, also after a relaunch in the same process.
     */
    public static MainActivity instance;
    /**
     * Non-null only while the launch image is on screen; hideLoadingView uses null to tell that
     * there is nothing left to remove.
     */
    private ImageView launchScreenImageView = null;
    /**
     * Taken from the player only after initialize succeeds, so it stays null if startEgret stopped
     * early and showLoadingView was never reached.
     */
    private FrameLayout rootLayout = null;

    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        // The drawable is looked up by name at run time, so a missing launch_screen resource gives
        // id 0 rather than a build error.
        launchScreenImageView.setImageResource(getResources().getIdentifier("launch_screen", "drawable", getPackageName()));
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(launchScreenImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }




    /**
     * Order matters: the activity finishes and the SDK gets its exit call before System.exit(0)
     * ends the whole process, after which nothing else runs.
     */
    private void exitApp(){
        instance.finish();
        TwAPI.getInstance().exit(this);
        System.exit(0);
    }


    //隐藏加载背景
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns early when the image is already gone, so H5 can send hideLoadingView
                // more than once, or before the image exists, without harm.
                if (launchScreenImageView == null) {
                    return;
                }
                rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Unhooking the drawable's callback and dropping both references lets the view and
                // its image be released once removed from the layout.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }


    /**
     * Only logs the state; values other than the two constants fall to the empty default and are
     * ignored.
     */
    private void handleStateEvent(String state) {
        Log.e(TAG,"handleStateEvent = " + state);
        switch (state) {
            case stateEngineStarted:
                // 引擎启动成功
                Log.e(TAG,"stateEngineStarted");
                break;
            case stateEngineRunning:
                // 游戏已开始运行
                Log.e(TAG,"stateEngineRunning");
                break;
            default:
        }
    }

    /**
     * Only logs which failure happened; an unknown error value is ignored.
     */
    private void handleErrorEvent(String error) {
        switch (error) {
            case errorIndexLoadFailed:
                // 用户代码下载失败
                Log.e(TAG,"errorIndexLoadFailed");
                break;
            case errorJSLoadFailed:
                // 游戏代码下载失败
                Log.e(TAG,"errorJSLoadFailed");
                break;
            case errorJSCorrupted:
                // 游戏代码被劫持修改
                Log.e(TAG,"errorJSCorrupted");
                break;
            default:
        }
    }

    //init egret
    public void startEgret(){
        // 创建一个新的EgretNativeAndroid对象
        nativeAndroid = new EgretNativeAndroid(this);

        // 检测当前手机是否支持OpenGL ES 2.0，Egret要求OpenGL ES 2.0的支持
        if (!nativeAndroid.checkGlEsVersion()) {
            // Stops before configuring or loading anything, so rootLayout stays null and no launch
            // image is shown.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // 配置nativeAndroid的选项
        nativeAndroid.config.showFPS = false;
        // The config is filled in before initialize is called below; preloadPath comes from
        // LaunchActivity's static field.
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.preloadPath = LaunchActivity.preloadPath;

        //设置底层向H5传递信息接口
        setExternalInterfaces();

        // Stores the player in JniTool, whose reply methods need it, and registers the game-facing
        // handlers before initialize loads the game.
        JniTool.initJSCallAndroid(nativeAndroid);

        //设置加载 H5 文件路径
        String path = LaunchActivity.gameUrl;
        // Later checks overwrite earlier ones: with isTest and isLocalVersion both true the path
        // ends up localURL, with only isTest it is testURL, otherwise gameUrl.
        if(LaunchActivity.isTest) {
            path = LaunchActivity.testURL;
        }
        if(LaunchActivity.isLocalVersion) {
            path = LaunchActivity.localURL;
        }

        // 初始化Native，传递path
        if (!nativeAndroid.initialize(path)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The launch image is added to the player's root layout only after it becomes the content
        // view, so it covers the game until H5 asks for hideLoadingView.
        setContentView(nativeAndroid.getRootFrameLayout());
        rootLayout = nativeAndroid.getRootFrameLayout();
        showLoadingView();
    }

    //设置底层向H5传递信息接口
    private void setExternalInterfaces() {
        // 设置接收JavaScript消息的接口，该接口由JavaScript调用宿主的形式。
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                // A message that is not JSON or lacks the error key is only logged as unparsable,
                // and the return skips the raw-message log below.
                try {
                    JSONObject obj = new JSONObject(message);
                    String error = obj.getString(appError);
                    handleErrorEvent(error);
                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }

                Log.e(TAG, "Native get onError message: " + message);
            }
        });

        // 设置接收JavaScript消息的接口，该接口由JavaScript调用宿主的形式。
        nativeAndroid.setExternalInterface("isIPhoneXSeries", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                // Always answers with code -1, sent back under the same name the request used.
                JSONObject data = new JSONObject();
                try {
                    data.put("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("isIPhoneXSeries", data.toString());

            }
        });

        nativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.d(TAG, message);
            }
        });

        // 设置接收JavaScript消息的接口，该接口由JavaScript调用宿主的形式。
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                // Reads the state key; a message that fails to parse is printed as a stack trace
                // and dropped.
                try {
                    JSONObject obj = new JSONObject(message);
                    String state = obj.getString(appState);

                    handleStateEvent(state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置接收JavaScript消息的接口，该接口由JavaScript调用宿主的形式。
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                // Passes the raw message text, not a parsed field, so it only matches a case when
                // the whole text equals one of the state constants.
                handleStateEvent(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a live MainActivity already exists, this one returns right after super.onCreate and
        // does no setup, so instance and instanceState keep pointing at the first one.
        if (instance != null && !instance.isDestroyed()) {
            return;
        }
        instance = this;
        instanceState = savedInstanceState;

        // Immersive flags hide the status and navigation bars; from Android P the window also
        // draws into the display cutout on the short edges.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // SDK setup runs in this order: launcher hook, fixed landscape orientation, then
        // SdkTool.initSDK.
        TwAPI.getInstance().onLauncherCreate(this);
        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//sdk初始化
        SdkTool.getInstance().initSDK();
    }

    /**
     * H5通知初始化游戏，调用sdk登录
     */
    public void initGame() {
        // Posted to the UI thread so the SDK login runs there whatever thread JniTool's handler
        // was called on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //sdk登录
                SdkTool.getInstance().login();
            }
        });
    }


    /**
     * Logs the user out through TwAPI on the UI thread; H5 triggers it with the zhuxiao message.
     */
    public void zhuXiao() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //注销
                TwAPI.getInstance().logout(MainActivity.this);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TwAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwAPI.getInstance().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks the SDK to exit; returning false for every key reports it as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //兔玩提供的退出
            TwAPI.getInstance().exit(this);
        }
        return false;
    }

    /**
     * The UI-thread hop puts exitApp's finish and System.exit after any work already queued on
     * that thread.
     */
    public void exitGame() {
        //直接退出游戏进程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitApp();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first, then the SDK exit call.
        super.onBackPressed();
        //在activity中处理回退键
        TwAPI.getInstance().exit(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwAPI.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TwAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TwAPI.getInstance().onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        TwAPI.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TwAPI.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TwAPI.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TwAPI.getInstance().onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TwAPI.getInstance().onSaveInstanceState(outState);
    }


    /**
     * Empty, so the enterGame message from H5 has no effect beyond JniTool's logging.
     */
    @Override
    public void enterGame(JSONObject data) {

    }

    @Override
    public void pay(final JSONObject data) {
        Log.d(TAG, "-------pay---" + data);
        // A null payload is only logged; it is still passed on to SdkTool.pay.
        if (data == null) {
            Log.d(TAG, "null--------------");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用sdk充值
                SdkTool.getInstance().pay(data);
            }
        });

    }

    @Override
    public void report(final JSONObject data) {
        // The payload is null when JniTool could not parse the H5 text; it is forwarded as is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //sdk打点传递的参数
                SdkTool.getInstance().report(data);

            }
        });

    }



    /**
     * 获取设备信息
     *
     * @return
     */
    public JSONObject getDeviceInfo() {
        // Each key gets the fixed text "0000"; JniTool sends this object back as the getPhoneInfo
        // reply.
        JSONObject deviceInfo = new JSONObject();
        try {


            deviceInfo.put("UA", "0000");
            deviceInfo.put("IMSI", "0000");
            deviceInfo.put("IMEI", "0000");
            //运营商
            deviceInfo.put("OperatorName", "0000");
            //类型
            deviceInfo.put("NetworkState", "0000");
            deviceInfo.put("mac", "0000");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * 分享app
     *
     * @param obj
     */
    public void shareApp(final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // obj is what JniTool.stringToJson produced, null if the H5 text was not a JSON
                // object.
                SdkTool.getInstance().shareApp(obj);
            }
        });
    }

    //从android项目的配置文件中读取一下厂商id
    public String getMetaValueById(String id) {
        // Returned if the lookup throws, for example when the package has no meta-data bundle; a
        // bundle that lacks the key gives getInt's 0, returned as "0".
        int value = 20005;
        try {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getInt(id);
        } catch (Exception e) {

        }
        // Sent back as a decimal string, e.g. 20005 becomes "20005".
        return value + "";
    }
}
