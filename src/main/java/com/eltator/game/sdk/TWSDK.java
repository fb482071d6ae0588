/*
 * Collects the host app's application and activity lifecycle calls and fans them out. Application
 * events go to TWApplicationListener proxies built by reflection from a comma-separated metadata
 * entry. Activity events go to each registered TWActivityCallback in the order it was added. Login
 * runs through onLoginResult, which signs the extension and posts it to the token endpoint; a
 * reply with a token and a non-zero user ID reaches onAuthResult, which stores the user, retries
 * pending orders and informs the token callback and every TWSDKListener. onAppAttachBaseContext
 * has to run before onAppCreate, which relies on the metadata and proxies it loads.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.utils.TWEncryptUtils;
import com.eltator.game.sdk.verify.GetTokenResult;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.callbackadapter.ExtraChangedCallBackAdapter;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.ContextHolder;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SafeLibUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TWSDK {

    /**
     * Metadata key whose value lists TWApplicationListener class names separated by commas; read
     * in onAppAttachBaseContext.
     */
    private static final String APP_PROXY_NAME = "ELTATOR_APPLICATION_PROXY_NAME";
    private static final String DEFAULT_PKG_NAME = "com.a.b.c.a";
    private static TWSDK instance;

    /**
     * Loaded from TWPluginFactory in onAppAttachBaseContext and null until then; getSDKParams
     * returns it as is.
     */
    public TWSDKParams developInfo;

    /**
     * Activity passed to init and null before init; read by getContext, by onResume and onStart,
     * by the order lookup in onAuthResult and as the fallback in runOnMainThread.
     */
    private Activity context;

    /**
     * Filled only through setActivityCallback, which skips null and duplicates; each activity
     * lifecycle method walks it in insertion order.
     */
    private List<TWActivityCallback> activityCallbacks;
    /**
     * Rebuilt from metadata on each onAppAttachBaseContext; onAppCreate and
     * onAppConfigurationChanged forward to the same entries.
     */
    private List<TWApplicationListener> applicationListeners;

    private Handler mainThreadHandler;
    /**
     * Filled through setSDKListener; onAuthResult and onResult notify every entry.
     */
    private List<TWSDKListener> listeners;

    public Application application;
    /**
     * Set in onAppAttachBaseContext; onAppCreate checks it for null and reads the one-login app ID
     * from it.
     */
    private Bundle metaData;

    /**
     * Each of these three callbacks holds a single listener, and calling its setter again replaces
     * the previous one.
     */
    private GetToketResultCallBack getToketResultCallBack;
    private ExtraChangedCallBackAdapter extraChangedCallBackAdapter;
    private LoginForResultListern loginForResultListern;

    /**
     * Written only when onAuthResult receives a user, so a failed login keeps the previous ID.
     */
    private String sdkUserID = null;

    private TwUser user = null;

    private TWSDK() {
        // Bound to the main looper, so runOnMainThread posts to the UI thread from whatever thread
        // calls it.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<TWSDKListener>();
        activityCallbacks = new ArrayList<TWActivityCallback>(1);
        applicationListeners = new ArrayList<>(2);

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; TWApplication
     * reaches it first from attachBaseContext.
     */
    public static TWSDK getInstance() {
        if (instance == null) {
            instance = new TWSDK();
        }

        return instance;
    }

    private TWApplicationListener newApplicationInstance(String className) {
        // Null, empty or blank names give null, and onAppAttachBaseContext then adds no listener
        // for them.
        if (className == null || className.trim().length() == 0) {
            return  null;
        }

        if(className.startsWith(".")) {
            // 如果是.开头，则加上默认包名前缀
            className = DEFAULT_PKG_NAME + className;
        }

        try {
            // Reflection needs the class to be loadable and to have an accessible no-argument
            // constructor; lookup, instantiation or access failures are printed and fall through
            // to null.
            return (TWApplicationListener)Class.forName(className).newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finishes a login for both outcomes. A non-null user is stored and pending orders are
     * retried, while the announcement dialog, initHongBao, the token callback and the SDK
     * listeners run whether or not a user arrived.
     */
    private void onAuthResult(TwUser user, String mType, boolean isAllowCallbackToCp) {

        TwLoadingDialog.cancelDialogForLoading();

        if (user != null) {
            this.sdkUserID = user.getSdkUserID();

            // setUser stores the same object, so getUser().setSuc(true) marks the user just
            // received.
            TWSDK.getInstance().setUser(user);

            getUser().setSuc(true);

            // Only the first order that failed to pay is checked, with the hash code of its order
            // ID and its stored pay params passed to checkOrderResult.
            Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(context);
            if (order != null) {
                Log.e("eltator", "有支付订单,发起查询");
                TwConnectSDK.getInstance().getTwWorker().checkOrderResult(order.getOrderId().hashCode(), order.getPayParams(), 5000L);

            }
            // Runs after every successful auth, and also after each add or remove in the two media
            // order methods below.
            TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();

        }

        // These two run on the failure path as well, where user is null.
        TwConnectSDK.getInstance().startAnnouncementDia();

        TwFloatView.getInstance().initHongBao();

        // The token callback gets true exactly when a user was received, and it runs before the
        // SDK listeners.
        if (getToketResultCallBack != null) {
            getToketResultCallBack.getTokenResult(user != null);
        }

        for (TWSDKListener listener : listeners) {
            listener.onAuthResult(user,isAllowCallbackToCp);
        }

        // The float view starts only when a token callback is set, this call received a user, and
        // mType (the channel ID passed by onLoginResult) equals TwBaseInfo.gTencentMtype.
        if (getToketResultCallBack != null && TWSDK.getInstance().getUser() != null) {
            if (user != null && mType.equals(TwBaseInfo.gTencentMtype)) {
                try {
                    // The user extension is parsed into the shared session object; a parse failure
                    // is only logged, and the float view still starts.
                    TwBaseInfo.gSessionObj = (LoginReturn) JsonUtils.fromJson(TWSDK.getInstance().getUser().getExtension(), LoginReturn.class);
                } catch (Exception e) {
                    Log.e("eltator", "类转换异常");
                    e.printStackTrace();
                }

                TwFloatView.getInstance().startFloatView((Activity) TwBaseInfo.gContext);
            }
        }


    }

    /**
     * Stores a failed media report for an order only once: an existing record with the same order
     * ID and flag 1 stops a second save. The pay params are stored as JSON.
     */
    public void addMediaReportOrderInfoToDBForFail(TWPayParams params) {
        Log.e("eltator", "添加一个媒体失败订单");
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByOrderId(TwConnectSDK.getInstance().getActivity(), params.getOrderID(), 1);
        if (order == null) {
            order = new Order();
            order.setOrderId(params.getOrderID());
            order.setIsReportFail(1);

            order.setPayParams(JsonUtils.toJson(params));
            OrderDbUtils.getDefault().saveOrderInfo(TwConnectSDK.getInstance().getActivity(), order);
            Log.e("eltator", "添加一个媒体失败订单,  添加成功");
        }

        // Runs whether or not a new record was saved.
        TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();
    }

    public void extraChanged(int extraId, String extra, Bundle bundle) {
        // Without an adapter from setExtraChangedCallBack, the change is dropped.
        if (extraChangedCallBackAdapter != null) {
            extraChangedCallBackAdapter.onExtraChanged(extraId, extra, bundle);
        }
    }

    public Application getApplication() {
        // Falls back to the context in ContextHolder, which onAppCreate initialises with the
        // application, and keeps it for later calls.
        if (application == null) {
            application = (Application) ContextHolder.getContext();
        }
        return application;
    }

    /**
     * 获取当前游戏的Activity对象。 注意！请勿自行保存该对象到私有全局变量里，会导致内存泄漏!
     */
    @Deprecated
    public Activity getContext() {
        return this.context;
    }

    public Handler getMainThreadHandler() {
        return this.mainThreadHandler;
    }

    public TWSDKParams getSDKParams() {
        return this.developInfo;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public TwUser getUser() {
        return user;
    }

    /**
     * The activity is stored before plugin init, so getContext works even if EltatorUser or
     * EltatorPay init throws. Those exceptions are only printed.
     */
    public void init(Activity context) {
        this.context = context;
        try {
            EltatorUser.getInstance().init();
            EltatorPay.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity lifecycle method below follows this pattern: each registered callback
        // gets the call, in the order it was added.
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onAppAttachBaseContext(Application application, Context base) {

        // Cleared first so that a repeated attach does not keep listeners from an earlier pass.
        applicationListeners.clear();

        developInfo = TWPluginFactory.getInstance().getSDKParams(base);
        metaData = TWPluginFactory.getInstance().getMetaData(base);

        if (metaData.containsKey(APP_PROXY_NAME)) {
            // For a value of "com.x.A,,.B" the pieces are "com.x.A", "" and ".B"; the empty piece
            // is skipped, and ".B" is prefixed with DEFAULT_PKG_NAME.
            String[] proxys = metaData.getString(APP_PROXY_NAME).split(",");

            for (String proxyName : proxys) {
                if (TextUtils.isEmpty(proxyName)) {
                    continue;
                }
                Log.d("eltator", "add a new application listener:" + proxyName);
                TWApplicationListener proxy = newApplicationInstance(proxyName);
                // Names that fail to load are left out, so the list can be shorter than the
                // metadata entry.
                if (proxy != null) {
                    applicationListeners.add(proxy);
                }
            }
        }

        // Proxies get the base context only after all of them are built, in metadata order.
        for (TWApplicationListener listener : applicationListeners) {
            listener.onTwProxyAttachBaseContext(base);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        // Forwarded only to the proxies; activity callbacks get configuration changes through
        // onConfigurationChanged instead.
        for (TWApplicationListener listener : applicationListeners) {
            listener.onTwProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Stores the application and sets up ContextHolder, the crash handler and MDID before the
     * proxy create callbacks run. One-login starts only when ELTATOR_ONELOGIN_APPID is non-empty.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        ContextHolder.init(application);
        TwCrashHandler.getInstance().init(application);
        MDIDHelper.Pre.InitEntry(application);
        for (TWApplicationListener listener : applicationListeners) {
            listener.onTwProxyCreate();
        }

        // metaData stays null when onAppAttachBaseContext did not run, and one-login setup is then
        // skipped.
        if (metaData != null) {
            String appID = metaData.getString("ELTATOR_ONELOGIN_APPID");
            if (!TextUtils.isEmpty(appID)) {
                TwOneLoginManager.getInstance().init();
                TwOneLoginManager.getInstance().getHelper().init(application, appID);
            }

        }

        // Log reporting is set up last, after the proxies' create callbacks.
        LogReportUtils.getDefault().initLogReport(application);
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onBackPressed();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate(Bundle bundle) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onCreate(bundle);
            }
        }
    }

    public void onDestroy() {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onDestroy();
            }
        }
    }

    public void onLoginResult(String extension, String mTencentControlChannel) {
        // Passes true for isAllowCallbackToCp.
        onLoginResult(extension, mTencentControlChannel, true);
    }

    public void onLoginResult(String extension, String mTencentControlChannel, final boolean isAllowCallbackToCp) {
        // TWConstants.ISUPDATA_ACCOUNT is reset to false at the start of every attempt.
        if (TWConstants.ISUPDATA_ACCOUNT) {
            TWConstants.ISUPDATA_ACCOUNT = false;
        }
        String decodedExtension;
        try {
            // If utf-8 decoding is refused, the raw extension is used for the sign as well.
            decodedExtension = URLDecoder.decode(extension, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedExtension = extension;
        }
        // An empty or null channel, as sent by onLoginResultQudao, falls back to
        // TwBaseInfo.gChannelId; the resulting value is also what onAuthResult receives as mType.
        if(TextUtils.isEmpty(mTencentControlChannel)) {
            mTencentControlChannel = TwBaseInfo.gChannelId;
        }
        String appId = "" + TwBaseInfo.gAppId;
        String channelId = mTencentControlChannel;
        // 签名使用解码后的extension，请求参数仍传原始extension
        String sign = "appID=" + appId + "channelID=" + channelId + "extension=" + decodedExtension + TwBaseInfo.gAppKey;
        // Example: app ID 7, channel "56" and extension "a%26b" sign
        // "appID=7channelID=56extension=a&b" followed by the app key, hashed with MD5 and
        // lowercased, while the request still carries "a%26b".
        sign = TWEncryptUtils.md5(sign).toLowerCase();

        PostFormBuilder postFormBuilder = TwHttpUtils.getInstance().postURL_GETTOKEN()
                .addParams("appID", "" + TwBaseInfo.gAppId)
                .addParams("channelID",channelId)
                .addParams("extension", extension)
                .addParams("sign",sign);
        //非贪玩渠道时要求登录强制检测
        if(!TwConnectSDK.isEltator()){
            postFormBuilder.addParams("isForceCheck", "1");
        }

        // isAllowCallbackToCp and the activity in TwBaseInfo.gContext are handed to
        // isShowprogressDia together with a message string.
        postFormBuilder
                .isShowprogressDia(isAllowCallbackToCp, (Activity) TwBaseInfo.gContext, "正在登录服务器")
                .build().execute(new Callback<GetTokenResult>(GetTokenResult.class) {

            @Override
            protected void onError(int i, String s) {
                // A request error closes the loading dialog, shows the error, and passes the same
                // code and message to the login listener if one is set.
                TwLoadingDialog.cancelDialogForLoading();
                TwConnectSDK.getInstance().showErrorAuthResult(i, s);

                if (TWSDK.this.loginForResultListern != null) {
                    TWSDK.this.loginForResultListern.onError(i, s);
                }
            }
            @Override
            public void onErrorData(int errorCode, String errorMsg, String reqUrl, String reqContent) {
                super.onErrorData(errorCode, errorMsg, reqUrl, reqContent);
                // Besides the default handling, the request details are sent as a login error
                // report.
                LogReportUtils.getDefault().onLoginErrorReport(SystemService.RenderErrType.ERR_LOGIN,errorCode,errorMsg,reqUrl,reqContent);
            }

            @Override
            public void onErrorReportCode(int errorCode, String errorMsg) {
                super.onErrorReportCode(errorCode, errorMsg);
            }

            @Override
            public void onFailShowOnUi(int errorCode, String errorMsg) {
                super.onFailShowOnUi(errorCode, errorMsg);
                // A toast is shown for every error code except 70, and only when
                // TwBaseInfo.gContext is set.
                if(TwBaseInfo.gContext!=null && errorCode!=70)
                ToastUtils.toastShow(TwBaseInfo.gContext,errorMsg);
            }

            @Override
            protected void onNext(GetTokenResult result) {
                // A reply counts as a login only when it has data, a non-empty token and a user ID
                // other than 0; anything else is handled as code 1.
                if (result.getData() != null && !TextUtils.isEmpty(result.getData().getToken()) && result.getData().getUserID() != 0) {
                    if (TWSDK.this.loginForResultListern != null) {
                        TWSDK.this.loginForResultListern.onSucceed(result);
                    }
                    // Login and retention reports are sent when data exists and the channel is
                    // "1", "56" or "122", or in any case when ChannelControlManager.isEltator() is
                    // true.
                    if(result.getData()!=null && TwBaseInfo.gChannelId!=null && (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("56") || TwBaseInfo.gChannelId.equals("122")) || ChannelControlManager.isEltator()) {
                        LogReportUtils.getDefault().onLoginResult(result.getData().getUsername(),result.getData().getUserID()+"");
                        LogReportUtils.getDefault().onRetainedReport(result.getData().getUsername(),result.getData().getUserID()+"");
                    }
                    Log.e("eltator", "二次认证成功");
                    // channelId is the channel used for the sign, possibly the gChannelId
                    // fallback.
                    TWSDK.this.onAuthResult(result.getData(), channelId,isAllowCallbackToCp);
                } else {
                    // The failure path closes the dialog, shows and forwards code 1 and reports
                    // it, but does not call onAuthResult, so the token callback and the SDK
                    // listeners hear nothing.
                    TwLoadingDialog.cancelDialogForLoading();
                    TwConnectSDK.getInstance().showErrorAuthResult(1, "账号异常或不存在");

                    if (TWSDK.this.loginForResultListern != null) {
                        TWSDK.this.loginForResultListern.onError(1, "账号异常或不存在");
                    }
                    LogReportUtils.getDefault().onLoginErrorReport(SystemService.RenderErrType.ERR_LOGIN,1,"uid或token为空","","");
                }
            }

        });
    }

    public void onLoginResultQudao(String user, final boolean isAllowCallbackToCp) {
        // An empty channel makes onLoginResult use TwBaseInfo.gChannelId.
        onLoginResult(user, "", isAllowCallbackToCp);
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    public void onPause() {

        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onPause();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onRestart() {

        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onRestart();
            }
        }
    }


    public void onResult(int code, String msg) {
        // Passes the code and message unchanged to every registered SDK listener.
        for (TWSDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    public void onResume() {

        // SafeLibUtil.resumeCocos2dx receives the activity from init before any callback runs.
        SafeLibUtil.resumeCocos2dx(getContext());
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onResume();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {

        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onSaveInstanceState(outState);
            }
        }
    }

    public void onStart() {
        // As in onResume, the SafeLibUtil call comes first and uses the activity stored by init.
        SafeLibUtil.resumeUnityPlayer(getContext());
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onStart();
            }

        }
    }

    public void onStop() {

        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onStop();
            }
        }
    }


    //微信、QQ登录结果，再次请求服务器进行认证
    public void onWXQQLoginResult(String extension, String mTencentControlChannel) {
        // Shows a loading dialog on TwBaseInfo.gContext, which must be an Activity for the cast,
        // with text from the eltator_serverentering string resource; onAuthResult or the error
        // paths close it.
        TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext,
               TwBaseInfo.gContext.getString(TwUtils.addRInfo("string","eltator_serverentering")), true);
        TWSDK.getInstance().onLoginResult(extension, mTencentControlChannel);
    }


    public void onWindowFocusChanged(boolean hasFocus) {

        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    public void removeMediaReportOrderInfoToDB(String orderId) {
        Log.e("eltator", "删除一个媒体失败订单");

        // Looks the record up with the activity from TwConnectSDK but deletes with the stored
        // application. An unknown order ID deletes nothing, and only the re-query runs.
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByOrderId(TwConnectSDK.getInstance().getActivity(), orderId, 1);
        if (order != null) {
            OrderDbUtils.getDefault().delOrderInfo(TWSDK.getInstance().application, orderId, 1);
        }

        TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();

    }

    public void runOnMainThread(Runnable run) {
        // mainThreadHandler is set in the constructor; the activity's runOnUiThread is used only
        // when the handler is null, and with neither the runnable is not run.
        if (mainThreadHandler != null) {
            mainThreadHandler.post(run);
        } else if (context != null) {
            context.runOnUiThread(run);
        }
    }

    public void setActivityCallback(TWActivityCallback callback) {
        // Duplicate detection uses contains, so equals decides; null is ignored.
        if (!activityCallbacks.contains(callback) && callback != null) {
            activityCallbacks.add(callback);
        }
    }

    public void setExtraChangedCallBack(
            ExtraChangedCallBackAdapter extraChangedCallBack) {
        extraChangedCallBackAdapter = extraChangedCallBack;
    }

    public void setGetToketResultCallBack(
            GetToketResultCallBack getToketResultCallBack) {
        this.getToketResultCallBack = getToketResultCallBack;
    }

    public void setLoginForResultListern(LoginForResultListern loginForResultListern) {
        this.loginForResultListern = loginForResultListern;
    }

    public void setSDKListener(TWSDKListener callback) {
        // Same rules as setActivityCallback: null and listeners already present are not added.
        if (!listeners.contains(callback) && callback != null) {
            listeners.add(callback);
        }
    }

    /**
     * 设置登录结果详情提示开关
     */
    public void setShowDialogForLoginResultError(boolean b) {
        // Only forwards the flag to TwConnectSDK; nothing is kept here.
        TwConnectSDK.getInstance()
                .setShowDialogForLoginResultError(b);
    }

    public void setUser(TwUser user) {
        // onAuthResult calls this and then marks the stored user successful; callers that set it
        // directly skip that mark.
        this.user = user;
    }

    /**
     * Set through setGetToketResultCallBack; isSuc is true when onAuthResult received a non-null
     * user.
     */
    public interface GetToketResultCallBack {
        void getTokenResult(boolean isSuc);
    }

}
