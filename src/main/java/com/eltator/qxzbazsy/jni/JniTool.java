/*
 * Bridges named H5 messages to Java and sends answers back. initJSCallAndroid keeps the player in
 * the static launcher field and registers one handler per message name; each handler either
 * forwards to MainActivity.instance or SdkTool, or builds a JSON reply and sends it through
 * AndroidCallJS under the same name. The result methods push SDK outcomes to H5 under reserved
 * names such as __login_result. Anything that reaches AndroidCallJS needs initJSCallAndroid to
 * have run first, and handlers using MainActivity.instance need that activity to have been
 * created.
 */
package com.eltator.qxzbazsy.jni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.eltator.qxzbazsy.MainActivity;
import com.eltator.qxzbazsy.sdk.SdkTool;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class JniTool {
    private static final String TAG = "JniTools";
    /**
     * Set only by initJSCallAndroid; AndroidCallJS and every result method dereference it, so
     * calling them earlier throws a NullPointerException.
     */
    private static EgretNativeAndroid launcher;

    public static void initJSCallAndroid(final EgretNativeAndroid launcher) {
        JniTool.launcher = launcher;
        // Payloads for enterGame, pay and report arrive as strings and pass through stringToJson,
        // so MainActivity receives null for text that is not a JSON object.
        launcher.setExternalInterface("enterGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                enterGame(message);
            }
        });
        launcher.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                pay(message);
            }
        });
        launcher.setExternalInterface("report", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                report(message);
            }
        });

        launcher.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                //退出游戏
                MainActivity.instance.exitGame();

            }
        });


        launcher.setExternalInterface("getSDKAID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                // Request-reply pattern shared by several handlers: the incoming message is
                // ignored and the answer goes back under the same name, here as an object with an
                // aid key.
                String aid = getSDKAID();
                JSONObject data = new JSONObject();
                try {
                    data.put("aid", aid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getSDKAID", data);
            }
        });

        // 设置getSDKPlatformID消息的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("getSDKPlatformID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                // 获取对应的平台的id根据那个平台sdk
                String id = getSDKPlatformID();
                JSONObject data = new JSONObject();
                try {
                    data.put("platFormType", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AndroidCallJS("getSDKPlatformID", data);
            }
        });
        // Replies under getPhoneInfo with MainActivity.getDeviceInfo, so MainActivity.instance
        // must be set.
        launcher.setExternalInterface("getPhoneInfo", data -> AndroidCallJS("getPhoneInfo", getPhoneInfo()));

        // 设置H5调用Android初始化游戏消息的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("initGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                //初始化游戏
                MainActivity.instance.initGame();
            }
        });
        // 设置H5调用Android游戏包信息的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("getPackageInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The reply comes from getPackageInfo, e.g. {"cid":"1","cient_ver":0}.
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                //获取游戏包信息
                AndroidCallJS("getPackageInfo", getPackageInfo());
            }
        });
        // 设置H5调用平台类型和系统号的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("getSDKPlatformSystem", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);

                // Example reply when SdkTool.platform holds p: platFormType p and platFormSystem
                // 10.
                JSONObject data = new JSONObject();
                try {
                    // The reply carries the platform id under "platFormType" and the system number
                    // under "platFormSystem".
                    data.put("platFormType", getSDKPlatformID());
                    data.put("platFormSystem", getSDKPlatformSystem());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getSDKPlatformSystem", data);
            }
        });
        // 设置H5调用注销的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("zhuxiao", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                //注销
                MainActivity.instance.zhuXiao();
            }
        });
        // 设置H5调用是否为x系列手机的接口，该接口由H5调用宿主的形式。
        launcher.setExternalInterface("isIPhoneXSeries", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                JSONObject data = new JSONObject();
                try {
                    // Same fixed code -1 reply as MainActivity's handler registered under this
                    // name.
                    data.put("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AndroidCallJS("isIPhoneXSeries", data);
            }
        });


        launcher.setExternalInterface("getClipboardContent", new INativePlayer.INativeInterface() {


            @Override
            public void callback(String json) {
                // Reads the system clipboard through the activity, so MainActivity.instance must
                // be set.
                ClipboardManager clipboard = (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first item's text is used; when that item has no text, e.g. it holds a
                // URI, content stays empty and the reply is {"content":""}.
                String content = "";
                // 剪贴板为空时返回空字符串
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    content = item.getText().toString();
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getClipboardContent", data);
            }
        });

        // 设置接收JavaScript消息的接口，该接口由JavaScript调用宿主的形式。
        launcher.setExternalInterface("hideLoadingView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                MainActivity.instance.hideLoadingView();
            }
        });

        launcher.setExternalInterface("shareApp", new INativePlayer.INativeInterface() {


            @Override
            public void callback(String json) {
                // Text that is not a JSON object reaches shareApp as null.
                MainActivity.instance.shareApp(stringToJson(json));
            }
        });


        // These last three handlers call SdkTool directly on the callback's thread, unlike the
        // MainActivity methods, which post to the UI thread.
        launcher.setExternalInterface("switchAccount", new INativePlayer.INativeInterface() {


            @Override
            public void callback(String json) {
                //切换账号
                SdkTool.getInstance().switchAccount();
            }
        });

        launcher.setExternalInterface("userAgreement", new INativePlayer.INativeInterface() {


            @Override
            public void callback(String json) {
                //用户协议
                SdkTool.getInstance().userAgreement();

            }
        });

        launcher.setExternalInterface("customerService", new INativePlayer.INativeInterface() {


            @Override
            public void callback(String json) {
                //客服
                SdkTool.getInstance().customerService();
            }
        });
    }

    /**
     * A null obj is sent as a null string; otherwise the object is serialized with toString, e.g.
     * {"code":-1}.
     */
    public static void AndroidCallJS(String name, JSONObject obj) {
        if (obj == null) {
            Log.d(TAG, "AndroidCallJS--" + name + " param-- = null");
            launcher.callExternalInterface(name, null);
        } else {
            Log.d(TAG, "AndroidCallJS--" + name + " param-- " + obj.toString());
            launcher.callExternalInterface(name, obj.toString());
        }
    }


    public static void enterGame(final String message) {
        Log.d(TAG, "-----------enterGame");
        MainActivity.instance.enterGame(stringToJson(message));
    }


    public static void report(String data) {
        MainActivity.instance.report(stringToJson(data));
    }


    public static void pay(String data) {
        MainActivity.instance.pay(stringToJson(data));
    }

    /**
     * Result pushers for SDK outcomes: each sends obj to H5 under a fixed reserved name and needs
     * launcher to be set.
     */
    public static void initResult(JSONObject obj) {
        AndroidCallJS("__init_callback", obj);
    }

    public static void loginResult(JSONObject obj) {
        AndroidCallJS("__login_result", obj);
    }

    public static void payResult(JSONObject obj) {
        AndroidCallJS("__pay_result", obj);
    }

    public static void exitGame(JSONObject obj) {
        AndroidCallJS("__exit_game", obj);
    }



    public static void onResumeGame(JSONObject obj) {
        AndroidCallJS("__onResumeGame__", obj);
    }


    public static void onPauseGame(JSONObject obj) {
        AndroidCallJS("__onPauseGame__", obj);
    }

    //获取sp的通道 id
    public static String getSDKAID() {
        // Reads SdkTool's public field at call time, so the reply holds whatever the SDK has
        // stored by then.
        return SdkTool.getInstance().aid;
    }

    //获取sp id
    public static String getSDKPlatformID() {
        return SdkTool.getInstance().platform;
    }

    //获取平台系统类型
    public static int getSDKPlatformSystem() {
        // Fixed value sent to H5 as platFormSystem.
        return 10;
    }

    //获取包的渠道号
    public static int getCid() {
        return 1;
    }


    public static JSONObject getPhoneInfo() {
        return MainActivity.instance.getDeviceInfo();
    }


    //获取包信息
    public static JSONObject getPackageInfo() {
        JSONObject obj = new JSONObject();
        try {
            // getCid is turned into a string, so cid goes out as "1" while cient_ver stays the
            // number 0; a failing put is swallowed and the partly filled object is returned.
            obj.put("cid", getCid() + "");//渠道号
            //客户端版本号
            obj.put("cient_ver", 0);

        } catch (Exception ee) {

        }
        return obj;
    }


    public static void JniLog(JSONObject obj) {
        if (obj != null) {
            Log.d(TAG, obj.toString());
        } else {
            Log.d(TAG, "obj is null!!!");
        }
    }


    /**
     * Returns null for null input or for text that is not a JSON object, after printing the parse
     * error; the result, null or not, is logged through JniLog.
     */
    public static JSONObject stringToJson(String msg) {
        JSONObject obj = null;
        try {
            Log.d(TAG, "stringToJson:" + msg);
            if (msg != null) {
                obj = new JSONObject(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JniLog(obj);


        return obj;
    }
}
