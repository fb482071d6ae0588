/*
 * Contract for one report channel. It covers Activity lifecycle hooks, launcher events, account,
 * order and payment events, and keyed reports with JSON parameters. LogReportSDK implements it as
 * well and forwards every call to its list, so a composite fits wherever a single channel is
 * expected.
 */
package com.eltator.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;

import org.json.JSONObject;

/**
 * A report channel (media, business) that LogReportSDK passes each SDK event to.
 */
public interface IReport {
    void initLogReport(Context context);

    void onActivityResultReport(int requestCode, int resultCode, Intent data);

    void onConfigurationChangedReport(Configuration newConfig);

    void onCreateReport(Context context, Bundle savedInstanceState);

    void onDestroyReport();

    void onExitResult();

    /**
     * Takes a report id and a JSONObject of parameters, the same shape as onReport.
     */
    void onIntervalReport(String reportId, JSONObject params);

    void onLauncherCreateReport(Activity activity);

    void onLauncherNewIntentReport(Intent intent);

    void onLauncherResumeReport(Activity activity);

    void onLoginResult(String userId, String sessionId);

    void onLogoutResult();

    void onNewIntentReport(Intent intent);

    void onOrderReport(TWPayParams payParams);

    void onPauseReport();

    /**
     * Carries the pay parameters together with a status code string and a boolean state.
     */
    void onPayReport(TWPayParams payParams, String statusCode, boolean payState);

    void onRegisterErrorReport(int reportCode, String msg);

    void onRegisterReport(String userName, String errorType);

    void onReport(String reportId, JSONObject params);

    void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

    void onRestartReport();

    void onResumeReport();

    void onRetainedReport(String userName, String openId);

    void onSaveInstanceStateReport(Bundle outState);

    void onStopReport();

    void simulationReport();

    /**
     * Takes the activity and the user's extra data object.
     */
    void submitExtendData(Activity mActivity, TWUserExtraData extraData);
}
