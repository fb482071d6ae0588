/*
 * Sends SDK error and log reports to the error-log endpoint inherited from BaseService, so reports
 * follow whichever host BaseService last selected. The public methods delegate to private senders.
 * One sender posts asynchronously with collected device information appended, one posts
 * synchronously and returns the HTTP status, and a deprecated one posts app and device fields with
 * a callback that logs the reply. The only state is the shared instance and a device-info map
 * cached on first use.
 */
package com.eltator.gamesdk.net.service;

import android.os.Build;

import okhttp3.Response;
import com.eltator.game.sdk.TwCrashHandler;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwLogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class SystemService extends BaseService {
    private static SystemService mInstance;

    /**
     * Codes sent as the "type" parameter; the annotation marks int arguments meant to be one of
     * them and is kept only in class files.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderErrType {
        int ERR_LOGIN = 1;//登陆错误
        int ERR_PAY = 2;//支付
        int ERR_FATAL = 3;//应用崩溃错误
        int ERR_ZFB_PAY_CANCEL = 4;//支付宝支付取消
        int ERR_ZFB_PAY = 5;//支付宝支付
        int ERR_CUSTOM_TEST = 101;//自定义错误
    }

    /**
     * Double-checked lazy creation of this class's own shared instance, separate from
     * BaseService's.
     */
    public static SystemService getInstance() {
        if (mInstance == null) {
            synchronized (SystemService.class) {
                if (mInstance == null) {
                    mInstance = new SystemService();
                }
            }
        }
        return mInstance;
    }


    /**
     * Empty body, so calls have no effect.
     */
    @Deprecated
    public void zhtUpdate(String infos, String userinfos, String params) {
    }


    /**
     * 将日志信息上传到服务器
     */
    @Deprecated
    public void upInfoToServer(String className, String log) {
        // Routes to the deprecated string-based sender, not the typed one.
        upInfoData(className, log);
    }


    /**
     * 将错误信息上传到服务器
     */
    public void upInfoToServer(@RenderErrType int errtype, String msg) {
        // Returns before the request completes; failures are neither reported back nor thrown.
        upInfoData(errtype, msg);
    }

    /**
     * 同步上传错误信息到服务器
     *
     * @return 响应码,失败时为-1
     */
    public int syncUpErrorToServer(String className, String msg) {
        // Blocks the calling thread until the server answers or the call fails.
        return syncErrorUpInfoData(className, msg);
    }

    /**
     * Collected on the first typed report and reused for later ones.
     */
    private Map<String, String> deviceInfos;

    /**
     * 将错误信息连同设备信息上传到服务器
     */
    private void upInfoData(@RenderErrType int errtype, String msg) {
        try {
            if (null == deviceInfos) {
                deviceInfos = TwCrashHandler.collectDeviceInfo(TwBaseInfo.gContext);
            }
            // Each report carries the device details after a newline: the caller's message, a line
            // break, then the joined device map.
            msg = msg + "\n" + TwCrashHandler.join(deviceInfos, null);
            TwHttpUtils
                    .getInstance()
                    .post()
                    .url(SDKERRORLOG_URL)
                    .addParams("msg", msg)
                    .addParams("type", errtype + "")
                    .addParams("error_time", String.valueOf(System.currentTimeMillis()))
                    .build()
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * className is not sent, and the type is fixed at ERR_FATAL whatever the caller's context.
     */
    private int syncErrorUpInfoData(String className, String msg) {
        try {
            Response response = TwHttpUtils.getInstance()
                    .post()
                    .url(SDKERRORLOG_URL)
                    .addParams("msg", msg)
                    .addParams("type", RenderErrType.ERR_FATAL + "")
                    .addParams("error_time", String.valueOf(System.currentTimeMillis()))
                    .build()
                    .syncWithOkhttp();
            // A null response or any exception yields -1; otherwise the HTTP status code is
            // returned.
            if (null == response) return -1;
            response.close();
            return response.code();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Deprecated
    private void upInfoData(String className, String log) {
        try {
            // Commas in the log become hyphens before sending.
            log = log.replace(",", "-");
            TwHttpUtils.getInstance().post().url(SDKERRORLOG_URL).addParams("packagename", TwBaseInfo.gContext.getPackageName())
                    .addParams("log", log)
                    .addParams("loglevel", "info")
                    .addParams("class", className)
                    .addParams("placeid", CommonFunctionUtils.getSiteId(TwBaseInfo.gContext))
                    .addParams("versionname", CommonFunctionUtils.getVersion(TwBaseInfo.gContext))
                    .addParams("versioncode",
                            CommonFunctionUtils.getVersionCode(TwBaseInfo.gContext) + "").addParams("agentid", CommonFunctionUtils.getAgentId(TwBaseInfo.gContext))
                    .addParams("androidversion", Build.VERSION.RELEASE)
                    .addParams("phonebrand", Build.BRAND)
                    .addParams("phonemodel", Build.MODEL).build().execute(new CommomCallBack() {
                @Override
                public void onSucceed(String message, String data, TwHttpRequest request) {
                    // Only a successful reply is logged; failures are ignored.
                    TwLogUtils.e(message);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
