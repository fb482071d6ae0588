/*
 * Composite report channel: it keeps an ordered list of IReport entries, and each IReport method
 * loops over that list, calling the same method with the same arguments. Nothing is filtered,
 * buffered or caught, so an exception from one entry skips the remaining entries for that call and
 * reaches the caller. With no entries, every call does nothing.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each report call to every report added.
 */
public class LogReportSDK implements IReport {
    /**
     * Kept in insertion order and unsynchronized; duplicates stay, so a report added twice gets
     * every event twice.
     */
    private final List<IReport> reports = new ArrayList<>();

    /**
     * The report must not be null, since every forwarding call dereferences each entry. Add
     * entries before forwarding starts: adding from inside a forwarded call changes the list
     * during the for-each loop and throws ConcurrentModificationException.
     */
    public void addReport(IReport report) {
        reports.add(report);
    }

    @Override
    public void initLogReport(Context context) {
        // Entries are initialised in the order they were added.
        for (IReport report : reports) {
            report.initLogReport(context);
        }
    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
        for (IReport report : reports) {
            // The same Intent object goes to each entry, so a change one entry makes is seen by
            // the next.
            report.onActivityResultReport(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {
        for (IReport report : reports) {
            report.onConfigurationChangedReport(newConfig);
        }
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        for (IReport report : reports) {
            // savedInstanceState is passed on unchanged, null included.
            report.onCreateReport(context, savedInstanceState);
        }
    }

    @Override
    public void onDestroyReport() {
        for (IReport report : reports) {
            report.onDestroyReport();
        }
    }

    @Override
    public void onExitResult() {
        for (IReport report : reports) {
            report.onExitResult();
        }
    }

    @Override
    public void onIntervalReport(String reportId, JSONObject params) {
        for (IReport report : reports) {
            // All entries share the same JSONObject; none gets a copy.
            report.onIntervalReport(reportId, params);
        }
    }

    @Override
    public void onLauncherCreateReport(Activity activity) {
        for (IReport report : reports) {
            report.onLauncherCreateReport(activity);
        }
    }

    @Override
    public void onLauncherNewIntentReport(Intent intent) {
        for (IReport report : reports) {
            report.onLauncherNewIntentReport(intent);
        }
    }

    @Override
    public void onLauncherResumeReport(Activity activity) {
        for (IReport report : reports) {
            report.onLauncherResumeReport(activity);
        }
    }

    @Override
    public void onLoginResult(String userId, String sessionId) {
        for (IReport report : reports) {
            report.onLoginResult(userId, sessionId);
        }
    }

    @Override
    public void onLogoutResult() {
        for (IReport report : reports) {
            report.onLogoutResult();
        }
    }

    @Override
    public void onNewIntentReport(Intent intent) {
        for (IReport report : reports) {
            report.onNewIntentReport(intent);
        }
    }

    @Override
    public void onOrderReport(TWPayParams payParams) {
        for (IReport report : reports) {
            report.onOrderReport(payParams);
        }
    }

    @Override
    public void onPauseReport() {
        for (IReport report : reports) {
            report.onPauseReport();
        }
    }

    @Override
    public void onPayReport(TWPayParams payParams, String statusCode, boolean payState) {
        for (IReport report : reports) {
            // All three arguments go to every entry in list order; payState is not checked here.
            report.onPayReport(payParams, statusCode, payState);
        }
    }

    @Override
    public void onRegisterErrorReport(int reportCode, String msg) {
        for (IReport report : reports) {
            report.onRegisterErrorReport(reportCode, msg);
        }
    }

    @Override
    public void onRegisterReport(String userName, String errorType) {
        for (IReport report : reports) {
            report.onRegisterReport(userName, errorType);
        }
    }

    @Override
    public void onReport(String reportId, JSONObject params) {
        for (IReport report : reports) {
            // As with the other forwards, entries run one after another on the calling thread.
            report.onReport(reportId, params);
        }
    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {
        for (IReport report : reports) {
            // The permission and result arrays are shared across entries, not copied.
            report.onRequestPermissionsResultReport(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestartReport() {
        for (IReport report : reports) {
            report.onRestartReport();
        }
    }

    @Override
    public void onResumeReport() {
        for (IReport report : reports) {
            report.onResumeReport();
        }
    }

    @Override
    public void onRetainedReport(String userName, String openId) {
        for (IReport report : reports) {
            report.onRetainedReport(userName, openId);
        }
    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {
        for (IReport report : reports) {
            // Every entry writes into the same outState, so a key written by a later entry
            // replaces the value an earlier one wrote.
            report.onSaveInstanceStateReport(outState);
        }
    }

    @Override
    public void onStopReport() {
        for (IReport report : reports) {
            report.onStopReport();
        }
    }

    @Override
    public void simulationReport() {
        for (IReport report : reports) {
            // Forwarded like the rest, with no arguments.
            report.simulationReport();
        }
    }

    @Override
    public void submitExtendData(Activity mActivity, TWUserExtraData extraData) {
        for (IReport report : reports) {
            // mActivity and extraData reach each entry unchanged.
            report.submitExtendData(mActivity, extraData);
        }
    }
}
