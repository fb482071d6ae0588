/*
 * init must come before login, because it caches the activity for the progress dialog and
 * registers the listener that receives TWSDK's verdict on the session. login asks the server for a
 * guest session and hands its JSON to TWSDK.onLoginResult. A request failure only shows
 * TwConnectSDK's error dialog and leaves gSessionObj as it was.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.GetTokenResult;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;

/**
 * The platform's own sign-in: a guest session from the server, whose JSON is the extension that
 * TWSDK has checked; the checked session is kept as TwBaseInfo.gSessionObj.
 */
public class EltatorUser {
    private static EltatorUser instance;
    private Activity activity;

    public static EltatorUser getInstance() {
        if (instance == null) {
            instance = new EltatorUser();
        }
        return instance;
    }

    public void init() {
        activity = TWSDK.getInstance().getContext();
        TWSDK.getInstance().setLoginForResultListern(new LoginForResultListern() {
            @Override
            public void onSucceed(GetTokenResult result) {
                // The extension is parsed back into LoginReturn, the same JSON form that login
                // sent.
                TwBaseInfo.gSessionObj = JsonUtils.fromJson(result.getData().getExtension(), LoginReturn.class);
            }

            @Override
            public void onError(int code, String msg) {
                // A failed check drops any session kept from an earlier login.
                TwBaseInfo.gSessionObj = null;
            }
        });
    }

    public void login() {
        TwHttpUtils.getInstance().post()
                .url(BaseService.BASE_URL)
                .addDo("guest", true)
                .isShowprogressDia(true, activity, "正在登录")
                .build().execute(new Callback<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onNext(LoginReturn session) {
                // Serialised again so TWSDK receives the session as text.
                TWSDK.getInstance().onLoginResult(JsonUtils.toJson(session), "");
            }

            @Override
            protected void onError(int code, String msg) {
                TwConnectSDK.getInstance().showErrorAuthResult(code, msg);
            }
        });
    }
}
