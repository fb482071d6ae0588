/*
 * Lazily created singleton around the activity that TwAPI.initSDK stores in TwBaseInfo.gContext;
 * each helper here reaches that activity through getActivity. Login failures from EltatorUser
 * become an alert unless the game has turned the switch off. TwWorker schedules order re-checks
 * and report retries on the main looper, reading and deleting rows through OrderDbUtils.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltator.game.sdk.TWConstants;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.logreport.LogReportUtils;
import com.google.gson.JsonObject;

import standin.NoticeBoard;

/**
 * The SDK's link to the game activity: login error dialogs, the notice board, and the worker that
 * checks orders again.
 */
public class TwConnectSDK {
    private static TwConnectSDK instance;
    private final TwWorker twWorker = new TwWorker();
    /**
     * True by default; the game can pass false to setShowDialogForLoginResultError to silence the
     * login-failure alert.
     */
    private boolean showDialogForLoginResultError = true;

    public static TwConnectSDK getInstance() {
        if (instance == null) {
            instance = new TwConnectSDK();
        }
        return instance;
    }

    public static boolean isEltator() {
        return ChannelControlManager.isEltator();
    }

    public Activity getActivity() {
        // A cast of whatever TwBaseInfo.gContext holds. TwAPI.initSDK sets it to the game's
        // activity, so this relies on initSDK having run.
        return (Activity) TwBaseInfo.gContext;
    }

    public TwWorker getTwWorker() {
        return twWorker;
    }

    public void startAnnouncementDia() {
        NoticeBoard.show(getActivity());
    }

    public void setShowDialogForLoginResultError(boolean show) {
        showDialogForLoginResultError = show;
    }

    public void showErrorAuthResult(int code, String msg) {
        // For example, code 500 with msg "timeout" gives the message "timeout (500)".
        if (showDialogForLoginResultError && getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("登录失败")
                    .setMessage(msg + " (" + code + ")")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    public class TwWorker {
        /**
         * Bound to the main looper, so every check and retry runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * After the delay asks the server for the order's status; a paid order is reported, and the
         * row goes once the server has answered. A newer check with the same what replaces one
         * that has not run.
         */
        public void checkOrderResult(int what, final String payParams, long delay) {
            // For example, checkOrderResult(3, a, 5000) followed within five seconds by
            // checkOrderResult(3, b, 1000) removes a, and only b is queried, one second later.
            handler.removeMessages(what);
            Message message = Message.obtain(handler, new Runnable() {
                @Override
                public void run() {
                    // payParams must be TWPayParams JSON, like the text EltatorPay stores for an
                    // unconfirmed order.
                    queryOrder(JsonUtils.fromJson(payParams, TWPayParams.class));
                }
            });
            // Tagging the message with what lets a later removeMessages(what) find and drop it.
            message.what = what;
            handler.sendMessageDelayed(message, delay);
        }

        private void queryOrder(final TWPayParams params) {
            TwHttpUtils.getInstance().post()
                    .url(BaseService.PAYQUERY)
                    .addParams("orderID", params.getOrderID())
                    .build().execute(new Callback<JsonObject>(JsonObject.class) {
                @Override
                protected void onNext(JsonObject result) {
                    // Only a status of 1 counts as paid and is reported with CODE_PAY_SUCCESS; any
                    // other answered status just drops the row.
                    if (result.getAsJsonObject("data").get("status").getAsInt() == 1) {
                        LogReportUtils.getDefault().onPayReport(params, String.valueOf(TWConstants.CODE_PAY_SUCCESS), true);
                    }
                    OrderDbUtils.getDefault().delOrderInfo(getActivity(), params.getOrderID(), 0);
                }

                @Override
                protected void onError(int code, String msg) {
                    // A network failure keeps the row so the order can be checked again; any other
                    // error removes it, just as an answer does.
                    if (code != TwHttpRequest.ERROR_NET) {
                        OrderDbUtils.getDefault().delOrderInfo(getActivity(), params.getOrderID(), 0);
                    }
                }
            });
        }

        /**
         * Sends the media report of each order whose report failed again; the reporter removes
         * the row once it went through.
         */
        public void queryFailReportOrderInfo() {
            // Posted rather than run at once, so the database read and the reports happen later on
            // the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Order order : OrderDbUtils.getDefault().queryOrderInfoByReportFail(getActivity(), 1)) {
                        TWPayParams params = JsonUtils.fromJson(order.getPayParams(), TWPayParams.class);
                        LogReportUtils.getDefault().onPayReport(params, String.valueOf(TWConstants.CODE_PAY_SUCCESS), true);
                    }
                }
            });
        }
    }
}
