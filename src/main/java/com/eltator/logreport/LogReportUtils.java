/*
 * Wraps a LogReportSDK as an IReport that almost every callback forwards to. The constructor loads
 * two reporter classes by name through reflection and registers each one that loads with the SDK.
 * getDefault hands out one shared instance, built lazily. Two paths skip the SDK and post straight
 * to the error-log endpoint through TwHttpUtils: payment errors, and, in onCreateReport, a stored
 * crash report that is deleted in the request's onNext callback. Login errors go to SystemService
 * instead.
 */
package com.eltator.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwCrashHandlerInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportUtils implements IReport {
    /**
     * Set only by getDefault. The constructor is public, so other instances can exist beside this
     * one.
     */
    private static LogReportUtils defaultInstance;

    /**
     * Assigned only in the constructor, so after construction the null checks in the forwarding
     * methods pass.
     */
    private LogReportSDK reportSDK;

    public LogReportUtils() {
        reportSDK = new LogReportSDK();
        // Each name is tried on its own. A class that is missing, has no usable no-arg
        // constructor, or does not implement IReport throws. The empty catch swallows that and the
        // loop moves on, so the SDK can end up with zero, one or two reporters.
        String className[] = new String[]{"com.eltator.logreport.sdk.MediaChannel","com.eltator.logreport.sdk.BusReporter"};
        for (String aClassName : className) {
            try {
                Class myClass = Class.forName(aClassName);
                IReport instance = (IReport) myClass.newInstance();
                reportSDK.addReport(instance);
            } catch (Exception ignore) {
            }
        }

    }

    public static LogReportUtils getDefault() {

        // Double-checked locking. The outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from each building an instance.
        if (defaultInstance == null) {
            synchronized (LogReportUtils.class) {
                if (defaultInstance == null) {
                    defaultInstance = new LogReportUtils();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 支付日志上报
     *
     * @param errorMsg
     * @param url
     * @param parameters
     */
    public void doPayErrorReport(String errorMsg, String url, String parameters) {
        // The SDK itself is not used by this report; the check only stops the post when no SDK is
        // set.
        if (reportSDK == null) {
            return;
        }
        // The url param joins url and parameters with '?', so "a/pay" and "x=1" give "a/pay?x=1".
        // error_time is the current epoch milliseconds as text.
        TwHttpUtils.getInstance().post()
                .url(BaseService.SDKERRORLOG_URL)
                .addParams("msg", errorMsg)
                .addParams("url", url + "?" + parameters)
                .addParams("type", SystemService.RenderErrType.ERR_PAY + "")
                .addParams("error_time", System.currentTimeMillis() + "")
                .build().execute();

    }

    /**
     * 初始化
     */
    @Override
    public void initLogReport(Context context) {
        // The forwarding methods below use the same pattern: do nothing when no SDK is set,
        // otherwise pass the arguments through unchanged.
        if (reportSDK != null)
            reportSDK.initLogReport(context);

    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

        if (reportSDK == null) {
            return;
        }
        reportSDK.onActivityResultReport(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onConfigurationChangedReport(newConfig);
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {

        Log.i("eltator", "LogReportSDK onCreateReport");

        // The crash upload runs only when TWHttpUtils.getObjectFromMateData returns non-null for
        // ELTATOR_CHANNELID. It runs before, and apart from, the SDK forwarding at the end of the
        // method.
        if(TWHttpUtils.getObjectFromMateData(context, "ELTATOR_CHANNELID") != null){
            String crashHandlerInfo = TwCrashHandlerInfoUtils.getCrashHandlerInfo(context);
            if (!TextUtils.isEmpty(crashHandlerInfo)) {
                // A line break is put before each frame's "at", so "\tat Foo.bar" becomes "\t \nat
                // Foo.bar". The contains test looks for plain "at", so it passes for most texts,
                // and replace changes nothing if no "\tat " is present.
                if (crashHandlerInfo.contains("at")) {
                    crashHandlerInfo = crashHandlerInfo.replace("\tat ", "\t \nat ");
                }
                // error_time comes from the ERRORLOGTIME preference, with "" as the default, not
                // from the current clock.
                TwHttpUtils.getInstance().post()
                        .url(BaseService.SDKERRORLOG_URL)
                        .addParams("msg", crashHandlerInfo)
                        .addParams("type", SystemService.RenderErrType.ERR_FATAL + "")
                        .addParams("error_time", SPUtils.get(context, "ERRORLOGTIME", "").toString())
                        .build().execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        // The stored crash info is deleted only here. A post that ends in onError
                        // leaves it stored, so a later onCreateReport sends it again.
                        TwCrashHandlerInfoUtils.delCrashHandlerInfo(context);
                    }

                    // Failures are ignored and the crash info stays stored.
                    @Override
                    protected void onError(int code, String msg) {

                    }
                });
            }
        }

        if (reportSDK == null) {
            return;
        }
        reportSDK.onCreateReport(context, savedInstanceState);
    }

    @Override
    public void onDestroyReport() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onDestroyReport();
    }

    @Override
    public void onExitResult() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onExitResult();
    }
    
    /**
     * Overload with no extra data: it passes params as null.
     */
    public void onIntervalReport(String reportId) {
        onIntervalReport(reportId, null);
    }

    /**
     * The one-argument overload reaches this method with params null, and that null is handed on
     * to the SDK.
     */
    @Override
    public void onIntervalReport(String reportId, JSONObject params) {
        if (reportSDK!=null){
            reportSDK.onIntervalReport(reportId, params);
        }
    }

    @Override
    public void onLauncherCreateReport(Activity activity) {

        if (reportSDK == null) {
            return;
        }
        reportSDK.onLauncherCreateReport(activity);
    }

    @Override
    public void onLauncherNewIntentReport(Intent intent) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onLauncherNewIntentReport(intent);
    }

    @Override
    public void onLauncherResumeReport(Activity activity) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onLauncherResumeReport(activity);
    }

    /**
     * This report does not go through the SDK. It builds a JSON object with ret, msg, url and
     * parameters and hands its text to SystemService under the given code. If put throws, the
     * exception is only printed and nothing is uploaded.
     */
    public void onLoginErrorReport(int reportCode, int ret, String msg, String url, String parameters) {

        JSONObject params = new JSONObject();
        try {
            params.put("ret", ret);
            params.put("msg", msg);
            params.put("url", url);
            params.put("parameters", parameters);
            SystemService.getInstance().upInfoToServer(reportCode, params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The methods written as if (reportSDK != null) behave the same as the early-return ones.
     */
    @Override
    public void onLoginResult(String userId, String sessionId) {
        if (reportSDK!=null){
            reportSDK.onLoginResult(userId, sessionId);
        }
    }

    @Override
    public void onLogoutResult() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onLogoutResult();
    }

    @Override
    public void onNewIntentReport(Intent intent) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onNewIntentReport(intent);
    }

    @Override
    public void onOrderReport(TWPayParams payParams) {
        if (reportSDK!=null){
            reportSDK.onOrderReport(payParams);
        }
    }

    @Override
    public void onPauseReport() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onPauseReport();
    }

    @Override
    public void onPayReport(TWPayParams payParams, String statusCode, boolean payState) {
        if (reportSDK!=null){
            reportSDK.onPayReport(payParams,statusCode,payState);
        }
    }

    @Override
    public void onRegisterErrorReport(int reportCode, String msg) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onRegisterErrorReport(reportCode, msg);
    }

    @Override
    public void onRegisterReport(String userName, String errorType) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onRegisterReport(userName, errorType);
    }

    @Override
    public void onReport(String reportId, JSONObject params) {
        if (reportSDK!=null){
            reportSDK.onReport(reportId, params);
        }
    }

    /**
     * The arrays are passed through exactly as received; this class never reads them.
     */
    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onRequestPermissionsResultReport(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestartReport() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onRestartReport();
    }

    @Override
    public void onResumeReport() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onResumeReport();
    }

    @Override
    public void onRetainedReport(String userName, String openId) {
        if (reportSDK!=null){
            reportSDK.onRetainedReport(userName, openId);
        }
    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onSaveInstanceStateReport(outState);
    }

    @Override
    public void onStopReport() {
        if (reportSDK == null) {
            return;
        }
        reportSDK.onStopReport();
    }

    @Override
    public void simulationReport() {
        if (reportSDK!=null){
            reportSDK.simulationReport();
        }
    }

    /**
     * The caller's activity and extra data are passed on unchanged.
     */
    @Override
    public void submitExtendData(Activity mActivity, TWUserExtraData extraData) {

        if (reportSDK == null) {
            return;
        }
        reportSDK.submitExtendData(mActivity, extraData);
    }

}
