/*
 * Lazily created singleton that the game drives. initSDK must come first: it saves the activity
 * and callback, loads the app id, key and channel into TwBaseInfo, wires the listener into TWSDK
 * and starts it. login and pay go to EltatorUser and EltatorPay, and logout clears the kept user
 * and session. Each lifecycle method forwards to TWSDK and then, for most, to the log reporter.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.eltator.game.sdk.TWConstants;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.logreport.LogReportUtils;

/**
 * The SDK's front for the game: init, login, pay, role data, exit and the activity's lifecycle.
 * TWSDK's events reach the game's TwSDKCallBack through the one listener registered here.
 */
public class TwAPI {
    private static TwAPI instance;
    /**
     * Set by initSDK or by onLauncherCreate; showAgreementDialog and setScreenOrientation need one
     * of them to have run.
     */
    private Activity activity;
    /**
     * Null until initSDK. While it is null, every result from the listener is dropped and exit
     * reports nothing.
     */
    private TwSDKCallBack callBack;

    private final TWSDKListener listener = new TWSDKListener() {
        @Override
        public void onAuthResult(TwUser user, boolean isAllowCallbackToCp) {
            // The game hears of a login only when there is a non-null user that TWSDK allows to be
            // passed on; otherwise nothing is called.
            if (user != null && isAllowCallbackToCp && callBack != null) {
                callBack.onLoginResult(user);
            }
        }

        @Override
        public void onResult(int code, String msg) {
            if (callBack == null) {
                return;
            }
            // Codes map as follows: 1 goes to onInitResult, 8 to onLogoutResult, and 10, 11 or 33
            // to onPayResult, each receiving the code itself. Any other code is dropped, and msg
            // never reaches the game.
            switch (code) {
                case TWConstants.CODE_INIT_SUCCESS:
                    callBack.onInitResult(code);
                    break;
                case TWConstants.CODE_LOGOUT_SUCCESS:
                    callBack.onLogoutResult(code);
                    break;
                case TWConstants.CODE_PAY_SUCCESS:
                case TWConstants.CODE_PAY_FAIL:
                case TWConstants.CODE_PAY_CANCEL:
                    callBack.onPayResult(code);
                    break;
                default:
            }
        }
    };

    public static TwAPI getInstance() {
        if (instance == null) {
            instance = new TwAPI();
        }
        return instance;
    }

    /**
     * Reads the app's id, key and channel from the meta-data. Once the backup-domain step has
     * answered, either way, the reports start (a kept crash goes to the domain used from then on)
     * and onInitResult follows.
     */
    public void initSDK(Activity activity, Bundle bundle, TwSDKCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        // Stored before TWSDK starts, since TwConnectSDK.getActivity reads the activity from here.
        TwBaseInfo.gContext = activity;
        // getString turns any meta-data type into text, so an integer 1001 becomes "1001"; a
        // missing key leaves the field null.
        TWSDKParams params = TWPluginFactory.getInstance().getSDKParams(activity);
        TwBaseInfo.gAppId = params.getString("ELTATOR_APPID");
        TwBaseInfo.gAppKey = params.getString("ELTATOR_APPKEY");
        TwBaseInfo.gChannelId = params.getString("ELTATOR_CHANNELID");
        // The listener is set before init and onCreate, so any result TWSDK raises from them
        // already reaches the game.
        TWSDK.getInstance().setSDKListener(listener);
        TWSDK.getInstance().init(activity);
        TWSDK.getInstance().onCreate(bundle);
        BaseService.getDefault().initBackupDomain(activity, new BackupDomainCallBack() {
            @Override
            public void initBackupDomainSucc(BackupDomainBean bean) {
                LogReportUtils.getDefault().onCreateReport(activity, bundle);
                TWSDK.getInstance().onResult(TWConstants.CODE_INIT_SUCCESS, "");
            }

            @Override
            public void initBackupDomainError(int code, String msg) {
                LogReportUtils.getDefault().onCreateReport(activity, bundle);
                // A domain failure still reports CODE_INIT_SUCCESS and only the message differs.
                // onInitResult receives just the code, so the game cannot tell the two cases
                // apart.
                TWSDK.getInstance().onResult(TWConstants.CODE_INIT_SUCCESS, msg);
            }
        });
    }

    public void login(Activity activity) {
        // A failed request shows TwConnectSDK's dialog rather than calling the game back.
        EltatorUser.getInstance().login();
    }

    public void logout(Activity activity) {
        // Local state is cleared before the report and the result, so the user and session are
        // already gone when code 8 goes out.
        TWConstants.ISUPDATA_ACCOUNT = true;
        TWSDK.getInstance().setUser(null);
        TwBaseInfo.gSessionObj = null;
        LogReportUtils.getDefault().onLogoutResult();
        TWSDK.getInstance().onResult(TWConstants.CODE_LOGOUT_SUCCESS, "");
    }

    public void pay(Activity activity, TWPayParams params) {
        // EltatorPay gives TWSDK 11 when the order request fails and otherwise the channel's code;
        // the listener turns 10, 11 and 33 into onPayResult.
        EltatorPay.getInstance().pay(params);
    }

    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        // execute() gets no callback, so the upload's outcome is never reported to the game. The
        // form carries the app and channel ids plus the TWUserExtraData fields as text.
        EltatorPay.addFields(TwHttpUtils.getInstance().post()
                .url(BaseService.SDK_UP_DATA)
                .addParams("appID", TwBaseInfo.gAppId)
                .addParams("channelID", TwBaseInfo.gChannelId), extraData)
                .build().execute();
        LogReportUtils.getDefault().submitExtendData(activity, extraData);
    }

    public void exit(Activity activity) {
        LogReportUtils.getDefault().onExitResult();
        if (callBack != null) {
            // The exit result is always true; nothing here can refuse an exit.
            callBack.onExitResult(true);
        }
    }

    /**
     * Shown on the activity's UI thread, since the page calls it on the runtime's bridge thread.
     */
    public void showAgreementDialog() {
        // The WebView and the dialog are both created inside the runnable, since views must be
        // made on the UI thread.
        activity.runOnUiThread(() -> {
            WebView webView = new WebView(activity);
            webView.loadUrl(BaseService.XIEYIHTML);
            new AlertDialog.Builder(activity)
                    .setTitle("用户协议")
                    .setView(webView)
                    .setPositiveButton("确定", null)
                    .show();
        });
    }

    public void onLauncherCreate(Activity activity) {
        // Lets a launcher activity set the activity before initSDK; TWSDK is not touched here.
        this.activity = activity;
        LogReportUtils.getDefault().onLauncherCreateReport(activity);
    }

    /**
     * One of ActivityInfo's SCREEN_ORIENTATION values, applied to the launcher's activity.
     */
    public void setScreenOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    public void onPause() {
        // Each lifecycle forward calls TWSDK first and the log reporter second.
        TWSDK.getInstance().onPause();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onResume() {
        TWSDK.getInstance().onResume();
        LogReportUtils.getDefault().onResumeReport();
    }

    public void onStart() {
        // No report for start; TWSDK alone receives it, as with window focus changes.
        TWSDK.getInstance().onStart();
    }

    public void onStop() {
        TWSDK.getInstance().onStop();
        LogReportUtils.getDefault().onStopReport();
    }

    public void onRestart() {
        TWSDK.getInstance().onRestart();
        LogReportUtils.getDefault().onRestartReport();
    }

    public void onDestroy() {
        TWSDK.getInstance().onDestroy();
        LogReportUtils.getDefault().onDestroyReport();
    }

    public void onNewIntent(Intent intent) {
        TWSDK.getInstance().onNewIntent(intent);
        LogReportUtils.getDefault().onNewIntentReport(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        TWSDK.getInstance().onConfigurationChanged(newConfig);
        LogReportUtils.getDefault().onConfigurationChangedReport(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        LogReportUtils.getDefault().onActivityResultReport(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        TWSDK.getInstance().onSaveInstanceState(outState);
        LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        TWSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
