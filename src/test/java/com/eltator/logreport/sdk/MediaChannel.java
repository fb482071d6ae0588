/*
 * Records every IReport callback it receives as a string in one static list, so a test can check
 * which report hooks the SDK fired and in what order. Most entries are just the method name.
 * Login, order, payment and extended-data calls also append the values a test needs to tell one
 * call from another. Nothing here clears the list, so entries from earlier calls in the same JVM
 * stay in it.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.logreport.IReport;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media report plug-in that LogReportUtils loads by this name when it is packaged; here a
 * test double that keeps each call it gets.
 */
public class MediaChannel implements IReport {
    /**
     * Static and shared by every instance. A copy-on-write list lets the callbacks append from
     * whatever thread the SDK uses while a test iterates it without a
     * ConcurrentModificationException.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void initLogReport(Context context) {
        calls.add("initLogReport");
    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResultReport");
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {
        calls.add("onConfigurationChangedReport");
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        calls.add("onCreateReport");
    }

    @Override
    public void onDestroyReport() {
        calls.add("onDestroyReport");
    }

    @Override
    public void onExitResult() {
        calls.add("onExitResult");
    }

    @Override
    public void onIntervalReport(String reportId, JSONObject params) {
        calls.add("onIntervalReport");
    }

    @Override
    public void onLauncherCreateReport(Activity activity) {
        calls.add("onLauncherCreateReport");
    }

    @Override
    public void onLauncherNewIntentReport(Intent intent) {
        calls.add("onLauncherNewIntentReport");
    }

    @Override
    public void onLauncherResumeReport(Activity activity) {
        calls.add("onLauncherResumeReport");
    }

    @Override
    public void onLoginResult(String userId, String sessionId) {
        // Only the user ID is kept, after one space. A null ID is appended as the text "null",
        // giving "onLoginResult null".
        calls.add("onLoginResult" + " " + userId);
    }

    @Override
    public void onLogoutResult() {
        calls.add("onLogoutResult");
    }

    @Override
    public void onNewIntentReport(Intent intent) {
        calls.add("onNewIntentReport");
    }

    @Override
    public void onOrderReport(TWPayParams payParams) {
        // Keeps the order ID so a test can match the order to its payment. A null payParams throws
        // NullPointerException here, before anything is recorded.
        calls.add("onOrderReport" + " " + payParams.getOrderID());
    }

    @Override
    public void onPauseReport() {
        calls.add("onPauseReport");
    }

    @Override
    public void onPayReport(TWPayParams payParams, String statusCode, boolean payState) {
        // Fields are joined by single spaces and the boolean is written as true or false: order
        // "A1", status "0" and success give "onPayReport A1 0 true".
        calls.add("onPayReport" + " " + payParams.getOrderID() + " " + statusCode + " " + payState);
    }

    @Override
    public void onRegisterErrorReport(int reportCode, String msg) {
        calls.add("onRegisterErrorReport");
    }

    @Override
    public void onRegisterReport(String userName, String errorType) {
        calls.add("onRegisterReport");
    }

    @Override
    public void onReport(String reportId, JSONObject params) {
        calls.add("onReport");
    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResultReport");
    }

    @Override
    public void onRestartReport() {
        calls.add("onRestartReport");
    }

    @Override
    public void onResumeReport() {
        calls.add("onResumeReport");
    }

    @Override
    public void onRetainedReport(String userName, String openId) {
        calls.add("onRetainedReport");
    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {
        calls.add("onSaveInstanceStateReport");
    }

    @Override
    public void onStopReport() {
        calls.add("onStopReport");
    }

    @Override
    public void simulationReport() {
        calls.add("simulationReport");
    }

    @Override
    public void submitExtendData(Activity mActivity, TWUserExtraData extraData) {
        // The extra data is kept as JSON so a test can compare its fields as one string. The
        // activity argument is not used.
        calls.add("submitExtendData" + " " + JsonUtils.toJson(extraData));
    }
}
