/*
 * init must run before pay, since it caches the activity that the progress dialog, the payment
 * channel and the order store all use. pay posts the app, channel and user ids plus every field of
 * the TWPayParams. The answer's data becomes the order id, the order is reported and the channel
 * starts. onChannelResult then reports or stores the order and passes the channel's code to
 * TWSDK.onResult.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWConstants;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.logreport.LogReportUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import standin.PayChannel;

/**
 * The platform's own payment: an order id from the server, then the payment channel. An order
 * the channel did not confirm as paid is kept for TwConnectSDK's worker to check again.
 */
public class EltatorPay {
    private static EltatorPay instance;
    private Activity activity;

    public static EltatorPay getInstance() {
        if (instance == null) {
            instance = new EltatorPay();
        }
        return instance;
    }

    public void init() {
        activity = TWSDK.getInstance().getContext();
    }

    public void pay(final TWPayParams params) {
        TwUser user = TWSDK.getInstance().getUser();
        PostFormBuilder builder = TwHttpUtils.getInstance().post()
                .url(BaseService.ORDER_URL)
                .addParams("appID", TwBaseInfo.gAppId)
                .addParams("channelID", TwBaseInfo.gChannelId)
                .addParams("userID", user == null ? "0" : String.valueOf(user.getUserID()));
        addFields(builder, params)
                .isShowprogressDia(true, activity, "正在创建订单")
                .build().execute(new Callback<JsonObject>(JsonObject.class) {
            @Override
            protected void onNext(JsonObject result) {
                // The answer's data must be a string. It becomes the order id that the report, the
                // channel and any stored row all use from here on.
                params.setOrderID(result.get("data").getAsString());
                LogReportUtils.getDefault().onOrderReport(params);
                PayChannel.pay(activity, params.getOrderID(), params.getPrice(), new PayChannel.Listener() {
                    @Override
                    public void onPayResult(int code) {
                        onChannelResult(params, code);
                    }
                });
            }

            @Override
            public void onErrorData(int errorCode, String errorMsg, String reqUrl, String reqContent) {
                // The base handling runs first, then the failed request's URL and content go to
                // the error report.
                super.onErrorData(errorCode, errorMsg, reqUrl, reqContent);
                LogReportUtils.getDefault().doPayErrorReport(errorMsg, reqUrl, reqContent);
            }

            @Override
            protected void onError(int code, String msg) {
                // A failed order request never reaches the channel and ends as CODE_PAY_FAIL with
                // the error message.
                TWSDK.getInstance().onResult(TWConstants.CODE_PAY_FAIL, msg);
            }
        });
    }

    private void onChannelResult(TWPayParams params, int code) {
        if (code == TWConstants.CODE_PAY_SUCCESS) {
            LogReportUtils.getDefault().onPayReport(params, String.valueOf(code), true);
        } else {
            // Any other code, such as CODE_PAY_CANCEL (33), keeps the order with its full params
            // JSON and report flag 0, so TwConnectSDK's worker can check its status later.
            Order order = new Order();
            order.setOrderId(params.getOrderID());
            order.setPayParams(JsonUtils.toJson(params));
            order.setIsReportFail(0);
            OrderDbUtils.getDefault().saveOrderInfo(activity, order);
        }
        // Reached on both branches, with an empty message.
        TWSDK.getInstance().onResult(code, "");
    }

    /**
     * Adds every field that is set on the bean, as its JSON gives it.
     */
    public static PostFormBuilder addFields(PostFormBuilder builder, Object bean) {
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(JsonUtils.toJson(bean)).getAsJsonObject().entrySet()) {
            // Each value goes through getAsString, so numbers travel as text: a price of 600 is
            // sent as "600". The JSON keys become the parameter names.
            builder.addParams(field.getKey(), field.getValue().getAsString());
        }
        return builder;
    }
}
