/*
 * Holds the SDK's server hosts and the endpoint URLs built from them, and switches them to backup
 * hosts when the primary host name can't be resolved. initBackupDomain stores the activity and
 * callback, clears some cached preferences, then initVerifyUrl posts to the backup-domain
 * endpoint. On success the returned host sets are merged into a list kept in shared preferences.
 * On a host-resolution failure, initBackupDomainUrl applies the next stored set by overwriting the
 * static host fields, saving the chosen host and calling initApi to rebuild the derived endpoint
 * URLs; the request then repeats until the list runs out. State lives in static fields read by
 * other services and in preference keys for the list, the current index, the chosen host and a
 * failure count.
 */
package com.eltator.gamesdk.net.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

public class BaseService {

    /**
     * Shared instance handed out by getDefault.
     */
    private static BaseService defaultInstance;
    /**
     * The host strings here and below start as defaults and are overwritten by initBackupDomainUrl
     * when a backup set is chosen.
     */
    private static String BASESERVICEURL = "https://apisdk.gamevendor.example";
    /**
     * Context for every SPUtils read and write; it is set by initBackupDomain, so initVerifyUrl
     * and its callbacks depend on that call having run first.
     */
    private Activity mActivity;
    /**
     * Compared with the stored "backupdoMaincode" value; when they differ the cached domain list
     * is dropped, so the built-in list below is seeded again on the next failure.
     */
    private final int BACKUPDOMAINCODE = 1;
    //本地备用域名列表
    String backupDomainData = " {\n" +
            "    \"ret\": 1,\n" +
            "    \"msg\": \"成功\",\n" +
            "    \"lists\": [\n" +
            "        {\n" +
            "            \"apisdk\": \"https://apisdk.backupvendor.example\",\n" +
            "            \"pay\": \"https://psdk.backupvendor.example\",\n" +
            "            \"gdtapi\": \"https://gdtapi.backupvendor.example\",\n" +
            "            \"www\": \"https://wsdk.backupvendor.example\",\n" +
            "            \"msdk\": \"https://msdk.backupvendor.example\",\n" +
            "            \"api_sdk\": \"https://apisdk.backupvendor.example\",\n" +
            "            \"payapi\": \"https://psdk.backupvendor.example\",\n" +
            "            \"userlg\": \"http://log.backupvendor-alt.example\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    private static String APISDK_ELTATOR = "https://apisdk.gamevendor.example";
    private static String PAYAPI = "https://pay.gamevendor.example";

    private static String BASE_GDTAPI_URL = "http://gdtapi.gamevendor.example";

    public static String BASETANWANPAY = "https://pay.gamevendor.example";

    public static String WWW = "https://www.gamevendor.example";

    public static String MSDK= "http://msdk.gamevendor.example";
    private static String API_SDK_ELTATOR = "https://apisdk.gamevendor.example";
    private static String USER_LOG = "https://log.gamevendor.example";




    //pay
    public static String BASE_PAY_URL = BaseService.BASETANWANPAY + "/api/sdk_v4/index.php";
    //拉取数据
    public static String DATAS_URL = BaseService.WWW + "/api/mobile/sdk_passport.php";
    //登录
    public static String BASE_URL = BaseService.BASESERVICEURL + "/passport.php";
    //公共获取用户信息接口
    public static String GETUSERINFO = BaseService.BASESERVICEURL + "/user/getUserInfo/";
    //获取订单号

    public static String ORDER_URL = BaseService.BASETANWANPAY + "/pay/getOrderID/";
    //获取口令
    public static String URL_GETTOKEN = BaseService.APISDK_ELTATOR + "/user/getToken/";
    /**
     * These endpoint URLs are concatenated once at class load from the default hosts; initApi must
     * reassign them after a host switch or they keep pointing at the old hosts.
     */
    public static String PAY_WFT_WAY = BaseService.APISDK_ELTATOR + "/p_change.php";
    public static String BASE_PLATFORMSTATE = BaseService.APISDK_ELTATOR + "/state.php";

    //sdk错误日志
    public static String SDKERRORLOG_URL = BaseService.APISDK_ELTATOR + "/log/sdkErrorLog.php";
    public static String SY_TOUTIAO_GET_ORDER = BaseService.BASE_GDTAPI_URL + "/api/sy_toutiao_get_order.php";

    public static String UPDATE_YRL = BaseService.APISDK_ELTATOR + "/update.php";

    public static String SDK_UP_DATA = BaseService.BASE_GDTAPI_URL + "/api/sdk_up_data.php";
    /*msdk log*/
    public static String ANDROID_LOG = BaseService.MSDK+"/androidLog.php";
    public static String BINDPHONESWITCH = BaseService.API_SDK_ELTATOR + "/bindPhoneSwitch.php";
    public static String PAYQUERY = BaseService.PAYAPI + "/api/pay_query.php";
    /**
     * A fixed URL that initApi does not rebuild, so it keeps the default host after a switch.
     */
    public static String XIEYIHTML = "http://www.gamevendor.example/app/xieyi.html";

    /**
     * Built from USER_LOG, which a backup set may replace with its own log host.
     */
    public static String HEART = BaseService.USER_LOG + "/sdk/heart";
    public static String EVENT_TRACE = BaseService.USER_LOG + "/sdk/event_trace";
    public static String SIMULATOR = BaseService.USER_LOG + "/sdk/simulator";




    /**
     * Reads the current WWW, so after a switch it points at the chosen backup host's path.
     */
    public static String getBackupDomain() {
        return WWW + "/api/backup_domain.php";
    }

    /**
     * Double-checked lazy creation of the shared instance.
     */
    public static BaseService getDefault() {
        if (defaultInstance == null) {
            synchronized (BaseService.class) {
                if (defaultInstance == null) {
                    defaultInstance = new BaseService();
                }
            }
        }
        return defaultInstance;
    }

    private static final String extraUrlStr = "index.php";


    /**
     * Receives the outcome of each request; when it is null, results are only stored in
     * preferences.
     */
    private BackupDomainCallBack backupDomainCallBack;
    /**
     * Set by initBackupDomainUrl: true while the stored index still names an entry, false once the
     * index has wrapped past the end or parsing failed; onError retries only while it is true.
     */
    private boolean isBackupDomain = false;

    /**
     * Posts to the backup-domain endpoint on the saved backup host if one is stored, otherwise on
     * the default WWW host.
     */
    private void initVerifyUrl() {
        getDefault();
        String backupDomainUrl = BaseService.getBackupDomain();
        if (!TextUtils.isEmpty((String) SPUtils.get(mActivity, "BACKUPDOMAINURL", ""))) {
            backupDomainUrl = (String) SPUtils.get(mActivity, "BACKUPDOMAINURL", "") + "/api/backup_domain.php";
        }
        // Captured so the callbacks test the host that was actually requested, since WWW may
        // change before they run.
        final String finalUrl = backupDomainUrl;
        TwHttpUtils
                .getInstance()
                .post()
                .url(backupDomainUrl)
                .addDo("login", true)
                .addParams("json", "1")
                .build()
                .execute(new CallBackAdapter<BackupDomainBean>(BackupDomainBean.class) {

                    @Override
                    protected void onError(int errorType, String msg) {
                        // Only a DNS resolution failure triggers switching; any other error goes
                        // straight to the callback.
                        if (!TextUtils.isEmpty(msg) && msg.contains("Unable to resolve host") && msg.contains("No address associated with hostname")) {
                            Log.i("gamevendor", msg + "--------" + errorType);
                            // No saved backup host means this was the first try, so the list is
                            // seeded with the built-in set if none is cached and starts at entry
                            // 0; otherwise the index steps to the next entry.
                            if (TextUtils.isEmpty((String) SPUtils.get(mActivity, "BACKUPDOMAINURL", ""))) {
                                if (TextUtils.isEmpty((String) SPUtils.get(mActivity, "BACKUPDOMAIN", ""))) {
                                    SPUtils.put(mActivity, "BACKUPDOMAIN", backupDomainData);
                                }
                                SPUtils.put(mActivity, "BACKUPDOMAININDEX", 0);
                            } else {
                                int index = (int) SPUtils.get(mActivity, "BACKUPDOMAININDEX", 0) + 1;
                                SPUtils.put(mActivity, "BACKUPDOMAININDEX", index);
                            }
                            // Example with two stored entries: the first failure uses index 0 and
                            // retries, the second uses index 1 and retries, and the third finds
                            // index 2 past the end, wraps to 0, applies entry 0 and reports the
                            // error instead of retrying.
                            initBackupDomainUrl();
                            if (isBackupDomain) {
                                initVerifyUrl();
                            } else if (backupDomainCallBack != null) {
                                backupDomainCallBack.initBackupDomainError(errorType, msg);
                            }
                        } else {
                            if (backupDomainCallBack != null) {
                                backupDomainCallBack.initBackupDomainError(errorType, msg);
                            }
                        }

                        // Counts failures against the default host; initBackupDomain keeps the
                        // saved backup host across starts only once this count reaches 10.
                        if (finalUrl.contains("https://www.gamevendor.example")) {
                            int backupDomainNum = (int) SPUtils.get(mActivity, SPUtils.BACKUPDOMAINNUM, 0) + 1;
                            SPUtils.put(mActivity, SPUtils.BACKUPDOMAINNUM, backupDomainNum);
                        }
                    }

                    @Override
                    protected void onNext(BackupDomainBean response) {
                        // Falls back to the built-in set when nothing is cached, so server entries
                        // are merged onto those built-in entries.
                        String backupdomain = (String) SPUtils.get(mActivity, "BACKUPDOMAIN", "");
                        if (TextUtils.isEmpty(backupdomain)) {
                            backupdomain = backupDomainData;
                        }
                        // Appends only the entries the stored list does not already contain and
                        // keeps the existing order, so saved indices still point at the same sets.
                        if (response.getLists() != null && response.getLists().size() > 0) {
                            BackupDomainBean localData = JsonUtils.fromJson(backupdomain, BackupDomainBean.class);
                            for (int i = 0; i < response.getLists().size(); i++) {
                                if (!localData.getLists().contains(response.getLists().get(i))) {
                                    localData.getLists().add(response.getLists().get(i));
                                }
                            }
                            SPUtils.put(mActivity, "BACKUPDOMAIN", JsonUtils.toJson(localData));
                        }
                        // When a backup host is in use, reapplies the entry at the saved index
                        // from the merged list.
                        if (!TextUtils.isEmpty((String) SPUtils.get(mActivity, "BACKUPDOMAINURL", ""))) {
                            initBackupDomainUrl();
                        }
                        if (backupDomainCallBack != null) {
                            backupDomainCallBack.initBackupDomainSucc(response);
                        }
                        // A success on the default host resets the failure count, so the next
                        // start clears any saved backup host again.
                        if (finalUrl.contains("https://www.gamevendor.example")) {
                            SPUtils.put(mActivity, SPUtils.BACKUPDOMAINNUM, 0);
                        }
                    }
                });
    }

    /**
     * Re-derives each endpoint from the current hosts, mirroring the field initializers above.
     */
    private void initApi() {
        BASE_PAY_URL = BaseService.BASETANWANPAY + "/api/sdk_v4/index.php";
        DATAS_URL = BaseService.WWW + "/api/mobile/sdk_passport.php";
        BASE_URL = BaseService.BASESERVICEURL + "/passport.php";
        GETUSERINFO = BaseService.BASESERVICEURL + "/user/getUserInfo/";
        // A non-default pay host gets "index.php" appended to the order path; the default host
        // keeps the bare directory path.
        if (!BASETANWANPAY.equals("https://pay.gamevendor.example")) {
            ORDER_URL = BaseService.BASETANWANPAY + "/pay/getOrderID/index.php";
        } else {
            ORDER_URL = BaseService.BASETANWANPAY + "/pay/getOrderID/";
        }
        URL_GETTOKEN = BaseService.APISDK_ELTATOR + "/user/getToken/";
        PAY_WFT_WAY = BaseService.APISDK_ELTATOR + "/p_change.php";
        BASE_PLATFORMSTATE = BaseService.APISDK_ELTATOR + "/state.php";
        SDKERRORLOG_URL = BaseService.APISDK_ELTATOR + "/log/sdkErrorLog.php";
        SY_TOUTIAO_GET_ORDER = BaseService.BASE_GDTAPI_URL + "/api/sy_toutiao_get_order.php";
        UPDATE_YRL = BaseService.APISDK_ELTATOR + "/update.php";
        SDK_UP_DATA = BaseService.BASE_GDTAPI_URL + "/api/sdk_up_data.php";
        ANDROID_LOG = BaseService.MSDK+"/androidLog.php";
        BINDPHONESWITCH = BaseService.API_SDK_ELTATOR + "/bindPhoneSwitch.php";
        PAYQUERY = BaseService.PAYAPI + "/api/pay_query.php";

        HEART = BaseService.USER_LOG + "/sdk/heart";
        EVENT_TRACE = BaseService.USER_LOG + "/sdk/event_trace";
        SIMULATOR = BaseService.USER_LOG + "/sdk/simulator";
    }

    /**
     * Reads the cached list and index from preferences and copies that entry's hosts into the
     * static fields.
     */
    private void initBackupDomainUrl() {
        try {
            String backupdomain = (String) SPUtils.get(mActivity, "BACKUPDOMAIN", "");
            BackupDomainBean domainBean = JsonUtils.fromJson(backupdomain, BackupDomainBean.class);
            int index = (int) SPUtils.get(mActivity, "BACKUPDOMAININDEX", 0);
            if (domainBean != null && domainBean.getLists() != null && domainBean.getLists().size() > 0) {
                // Past the end, the index wraps to 0 and is saved, and entry 0 is still applied,
                // but isBackupDomain becomes false so no further retry follows.
                if (index >= domainBean.getLists().size()) {
                    isBackupDomain = false;
                    index = 0;
                    SPUtils.put(mActivity, "BACKUPDOMAININDEX", index);
                } else {
                    isBackupDomain = true;
                }
                BASESERVICEURL = domainBean.getLists().get(index).getApisdk();

                BASETANWANPAY = domainBean.getLists().get(index).getPay();

                APISDK_ELTATOR = domainBean.getLists().get(index).getApisdk();

                BASE_GDTAPI_URL = domainBean.getLists().get(index).getGdtapi();

                WWW = domainBean.getLists().get(index).getWww();

                API_SDK_ELTATOR = domainBean.getLists().get(index).getApi_sdk();

                MSDK = domainBean.getLists().get(index).getMsdk();

                PAYAPI = domainBean.getLists().get(index).getPayapi();

                USER_LOG = domainBean.getLists().get(index).getUserlg();

                // Saved so the next initVerifyUrl asks this backup host for the list.
                SPUtils.put(mActivity, "BACKUPDOMAINURL", WWW);
                initApi();
            }
        } catch (Exception e) {
            // A missing or unparsable list ends up here, which also stops retrying.
            e.printStackTrace();
            isBackupDomain = false;
            com.eltator.gamesdk.log.Log.e("gamevendor", "initBackupDomain::::" + e.getMessage());
        }
    }

    /**
     * Entry point; it must run before the other methods because it supplies the activity used for
     * preferences.
     */
    public void initBackupDomain(Activity activity, BackupDomainCallBack callBack) {
        this.mActivity = activity;
        this.backupDomainCallBack = callBack;
        // Below 10 recorded failures on the default host, the saved backup host is dropped, so
        // each start tries the default host first; at 10 or more the saved host is reused.
        if ((int) SPUtils.get(mActivity, SPUtils.BACKUPDOMAINNUM, 0) < 10) {
            SPUtils.remove(activity, "BACKUPDOMAINURL");
        }
        // Clears the cached list when its stored marker differs from BACKUPDOMAINCODE, then
        // records the current code.
        if((int) SPUtils.get(activity, "backupdoMaincode", 0) != BACKUPDOMAINCODE){
            SPUtils.remove(activity, "BACKUPDOMAIN");
            SPUtils.put(activity, "backupdoMaincode",BACKUPDOMAINCODE);
        }
        initVerifyUrl();
    }

}
