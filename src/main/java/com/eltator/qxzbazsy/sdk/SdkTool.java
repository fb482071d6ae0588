/*
 * Forwards the game's SDK requests to TwAPI through one shared SdkTool and returns the results as
 * JSONObjects through JniTool. Public methods such as initSDK, login, pay, report and
 * switchAccount pass their calls to TwAPI, mostly with MainActivity.instance. Results come back
 * later through the TwSDKCallBack that init registers, which builds a message and passes it to
 * JniTool. Two fields carry state between requests and results: userId, stored by onLoginResult
 * and read by submitExtendData and onLogoutResult, and currentGoodId, stored by pay and read by
 * onPayResult. Results only reach JniTool once initSDK has registered that callback.
 */
package com.eltator.qxzbazsy.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.eltator.game.sdk.TWConstants;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.qxzbazsy.MainActivity;
import com.eltator.qxzbazsy.jni.JniTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTool implements ISdk {
    private static final String TAG = "SdkTool";
    /**
     * Created by getInstance on its first call and reused afterwards, so every caller shares
     * userId, platform and currentGoodId.
     */
    private static SdkTool _instance;
    /**
     * Zero until onLoginResult stores the logged-in user's id; submitExtendData and onLogoutResult
     * send whatever it holds at that moment, so anything sent before login carries 0.
     */
    private int userId;
    //平台类型， 默认 20005， 初始化回调之后， 读取meta-data中的TANWAN_GAME_CHANNEL_ID
    public String platform = "20005";
    public String aid = "";

    /**
     * Set by pay to the GOOD_ID of the latest order and sent back in every onPayResult message; if
     * pay runs again before the first result arrives, that result reports the newer id.
     */
    public String currentGoodId;
    public JSONObject loginInfo;

    public static SdkTool getInstance() {
        if (_instance == null) {
            _instance = new SdkTool();
        }
        return _instance;
    }

    /**
     * finish closes the main activity, then System.exit(0) ends the whole process, so nothing
     * after this call runs; the neutral button of the exit dialog reaches it.
     */
    private void exitApp() {
        MainActivity.instance.finish();
        System.exit(0);
    }

    public void customerService() {
        // TODO 打开客服中心按钮，自己添加
    }


    public void userAgreement() {
        TwAPI.getInstance().showAgreementDialog();
    }


    public void shareApp(JSONObject data) {
        String imagePath = "";
        try {
            // A missing imagePath only prints the stack trace; imagePath stays "" and the method
            // goes on.
            imagePath = data.getString("imagePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("scene", 1);
        map.put("image", imagePath);
        // TODO 分享代码自己添加
    }

    @Override
    public void initSDK() {
        init();
    }

    private void startEgret() {
    }

    @Override
    public void exitGame() {
        // Passes the exit request to JniTool with a null payload; no TwAPI call happens here.
        JniTool.exitGame(null);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void login() {
        // Only starts the login; the outcome arrives later in onLoginResult, which sends uid,
        // token and channel id to JniTool.loginResult.
        TwAPI.getInstance().login(MainActivity.instance);
    }

    /**
     * MONEY, GOOD_NUM and ROLE_LEVEL must be integer strings. Each key is read on its own: a
     * missing one is "", or "0" for those three, so the order server refuses a missing MONEY.
     */
    @Override
    public void pay(JSONObject data) {
        String orderNo = "";
        String serverId = "";
        String money = "";
        String goodId = "";

        String goodName = "";
        String goodNum = "";
        String roleLevel = "";
        String roleName = "";

        String roleId = "";
        String serverName = "";
        String vip = "";
        orderNo = data.optString("ORDER_NO"); // 游戏订单号
        serverId = data.optString("SERVER_ID"); // 服务器id
        money = data.optString("MONEY", "0");// 充值金额
        goodId = data.optString("GOOD_ID");// 物品id
        goodName = data.optString("GOOD_NAME");// 物品描述
        goodNum = data.optString("GOOD_NUM", "0"); // 购买数量
        roleLevel = data.optString("ROLE_LEVEL", "0");// 角色等级
        // Role keys are read as ROLO_NAME and ROLO_ID, the same spelling report uses; a key
        // spelled ROLE_NAME is not found and "" is sent.
        roleName = data.optString("ROLO_NAME"); // 角色名称
        roleId = data.optString("ROLO_ID");// 角色id
        serverName = data.optString("SERVER_NAME"); // 服务器名称
        vip = data.optString("VIP"); // 角色vip等级
        TWPayParams twpayparams = new TWPayParams();
        // Example: MONEY "30" and GOOD_NUM "2" give buy count 2, coin count 30 and price 30; MONEY
        // "6.5" throws NumberFormatException and no payment starts.
        twpayparams.setBuyNum(Integer.parseInt(goodNum)); // 购买量
        twpayparams.setCoinNum(Integer.parseInt(money)); // 游戏币数量，与充值金额相同
        // The game's order number travels to TwAPI only as this extension field.
        twpayparams.setExtension(orderNo);
        twpayparams.setPrice(Integer.parseInt(money)); // 总价
        twpayparams.setProductId(goodId); // 商品id
        twpayparams.setProductName(goodName);
        // goodName fills both the product name and the description.
        twpayparams.setProductDesc(goodName);

        twpayparams.setRoleId(roleId); // 角色id
        twpayparams.setRoleLevel(Integer.parseInt(roleLevel)); // 角色等级
        twpayparams.setRoleName(roleName); // 角色名字
        twpayparams.setServerId(serverId);
        twpayparams.setServerName(serverName); // 服务器名字
        twpayparams.setVip(vip); // 玩家的vip等级
        // Stored only after every parse has succeeded, so an order that throws leaves the previous
        // id in place.
        currentGoodId = goodId;

        // The payment outcome arrives later in onPayResult.
        TwAPI.getInstance().pay(MainActivity.instance, twpayparams);
    }


    public void switchAccount() {
        // An account switch starts as a logout; its result comes back through onLogoutResult,
        // which notifies the script side with _logout_.
        TwAPI.getInstance().logout(MainActivity.instance);
    }

    /**
     * Only the four known type values submit anything; any other value, or a missing type that
     * stays "", only logs. ROLE_LEVEL, ROLE_CTIME and VIP_LEVEL must parse when a submission
     * happens.
     */
    public void report(JSONObject data) {
        String serverId = "";
        String serverName = "";
        String roleId = "";

        String roleName = "";
        String roleLevel = "";
        String roleCreateTime = "";
        String roleLevelChangeTime = "";
        String vipLevel = "";
        String type = "";
        try {
            // getString throws on a missing key and skips every later read in the block: if
            // SERVER_NAME is absent, the remaining fields and type all stay "" and report only
            // logs.
            serverId = data.getString("SERVER_ID"); // 服务器id
            serverName = data.getString("SERVER_NAME");// 服务器名称
            roleId = data.getString("ROLO_ID");// 角色id
            roleName = data.getString("ROLO_NAME");// 角色名称
            roleLevel = data.getString("ROLE_LEVEL");// 角色等级
            roleCreateTime = data.getString("ROLE_CTIME"); // 角色创建时间
            // This time is only logged; a missing vipLevel is submitted as 0.
            roleLevelChangeTime = data.optString("ROLE_MTime"); // 改变时间
            vipLevel = data.optString("VIP_LEVEL", "0"); // 当前角色的vip等级
            type = data.getString("type"); // 上报类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "report:serverID:" + serverId);
        Log.d(TAG, "report:serverName:" + serverName);
        Log.d(TAG, "report:roleID:" + roleId);
        Log.d(TAG, "report:roleName:" + roleName);
        Log.d(TAG, "report:roleLevel:" + roleLevel);
        Log.d(TAG, "report:roleCreatTime:" + roleCreateTime);
        Log.d(TAG, "report:roleLevelChangeTime:" + roleLevelChangeTime);
        Log.d(TAG, "report:vipLevel:" + vipLevel);

        if (type != null) {
            int sendType = -1;
            // Maps the type names to data types 1 to 4; for example "enterGameView" becomes 3,
            // while "levelUp" leaves -1 and nothing is sent.
            if (type.equals("loginServer")) {
                sendType = 1;
            } else if (type.equals("createRoleInfo")) {
                sendType = 2;
            } else if (type.equals("enterGameView")) {
                sendType = 3;
            } else if (type.equals("postRoleLevel")) {
                sendType = 4;
            }
            if (sendType != -1) {
                // Parsing happens only here: a ROLE_CTIME of "1600" becomes 1600L, but a
                // non-numeric level, creation time or VIP level throws NumberFormatException out
                // of report.
                this.submitExtendData(sendType, roleName, roleId, Integer.parseInt(roleLevel), serverId, serverName,
                        Long.parseLong(roleCreateTime), Integer.parseInt(vipLevel));
            }
        }
    }

    /* 用户扩展数据 */
    private void submitExtendData(int dataType, String roleName, String roleId, int roleLevel, String serverId,
                                  String serverName, long roleCreateTime, int vip) {
        // Fills the record from the report values plus fixed values for guild, profession, power,
        // gender, balance, pay total and online time, none of which report supplies.
        TWUserExtraData twUserExtraData = new TWUserExtraData();
        twUserExtraData.setDataType(dataType); // 数据类型一定要分清，别搞错
        twUserExtraData.setEventType("");
        twUserExtraData.setAdditionalParameters("");

        twUserExtraData.setUserID(this.userId);
        twUserExtraData.setServerID(serverId);
        twUserExtraData.setServerName(serverName);
        twUserExtraData.setRoleName(roleName);
        // The level was parsed to an int in report and turns back into text here, so "07" is sent
        // as "7".
        twUserExtraData.setRoleLevel(roleLevel + "");
        twUserExtraData.setRoleID(roleId);
        twUserExtraData.setMoneyNum("0");
        twUserExtraData.setRoleCreateTime(roleCreateTime);
        twUserExtraData.setGuildId(null);
        twUserExtraData.setGuildName(null);
        twUserExtraData.setGuildLevel("0");
        twUserExtraData.setGuildLeader(null);
        twUserExtraData.setPower(0L);
        twUserExtraData.setProfessionid(0);
        twUserExtraData.setProfession("无");
        twUserExtraData.setRoleGender(1);
        twUserExtraData.setProfessionroleid(0);
        twUserExtraData.setProfessionrolename("无");
        twUserExtraData.setVip(vip);
        twUserExtraData.setRoleGradeDesc("无");
        // Seconds since the epoch by integer division of milliseconds, so 5,999 ms gives 5.
        twUserExtraData.setRoleGradeUTime(System.currentTimeMillis() / 1000);
        twUserExtraData.setBalance("无");
        twUserExtraData.setTotalPayAmount("0");
        twUserExtraData.setTotalOnlineTime(10000L);
        TwAPI.getInstance().submitExtendData(MainActivity.instance, twUserExtraData);
    }

    private void init() {
        // Registers one callback object for all TwAPI results; MainActivity.instance and
        // instanceState must already be set, because the SDK receives them here and the callbacks
        // use the activity.
        TwAPI.getInstance().initSDK(MainActivity.instance, MainActivity.instanceState, new TwSDKCallBack() {
            @Override
            public void onExitResult(boolean isExisted) {
                // isExisted is not read; every exit result shows the same confirmation dialog on
                // the main activity.
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(MainActivity.instance);
                normalDialog.setTitle("退出游戏");
                normalDialog.setMessage("是否退出游戏？");
                normalDialog.setCancelable(true); // 弹出窗口点击返回是否消失
                // The positive button's handler is empty, so tapping it only closes the dialog and
                // the game continues.
                normalDialog.setPositiveButton("继续游戏", new DialogInterface.OnClickListener
                        () { // 确定按钮相应事件设置
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                normalDialog.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                    // 中间的按钮
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });
                normalDialog.show();
            }

            @Override
            public void onInitResult(int resultCode) {
                /* 可以读取sdk 中的配置信息来区分 */
                platform = MainActivity.instance.getMetaValueById("ELTATOR_GAME_CHANNEL_ID");
                // resultCode is not read: every init result takes the channel id from
                // getMetaValueById, starts the engine through startEgret, then passes platFormType
                // to JniTool.initResult.
                JSONObject message = new JSONObject();
                try {
                    message.put("platFormType", platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("eltator", "init success platFormType =" + platform);
                MainActivity.instance.startEgret();
                JniTool.initResult(message);
            }

            @Override
            public void onLoginResult(TwUser user) {
                // Stored for later report submissions and logout messages; the token travels only
                // in this login message.
                userId = user.getUserID();
                String sessionId = user.getToken();

                AlertShow("登录成功:@uid:" + userId);
                JSONObject message = new JSONObject();
                platform = MainActivity.instance.getMetaValueById("ELTATOR_GAME_CHANNEL_ID");
                try {
                    message.put("uid", userId);
                    message.put("token", sessionId);
                    // The key here is plantform while init sends platFormType, so the script side
                    // reads different keys for the same channel id.
                    message.put("plantform", platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JniTool.loginResult(message);
            }

            @Override
            public void onPayResult(int result) {
                JSONObject message = new JSONObject();
                // Success sends result 1, failure and cancel both send 0, and any other code sends
                // nothing; each message carries the id stored by the latest pay.
                switch (result) {
                    case TWConstants.CODE_PAY_SUCCESS:// 支付成功
                        try {
                            message.put("result", 1);
                            message.put("goodId", currentGoodId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JniTool.payResult(message);
                        break;
                    case TWConstants.CODE_PAY_FAIL:// 支付失败
                        try {
                            message.put("result", 0);
                            message.put("goodId", currentGoodId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("支付失败 ");
                        JniTool.payResult(message);
                        break;
                    case TWConstants.CODE_PAY_CANCEL:// 支付取消
                        try {
                            message.put("result", 0);
                            message.put("goodId", currentGoodId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlertShow("支付取消");
                        JniTool.payResult(message);
                        break;
                }
            }

            @Override
            public void onLogoutResult(int result) {
                Log.i("eltator", "onLogoutResult");
                JSONObject message = new JSONObject();
                try {
                    // userId holds the last login's id, or 0 if no login result has arrived.
                    message.put("uid", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Goes through the general AndroidCallJS channel with the event name _logout_,
                // unlike the dedicated JniTool methods used for init, login and pay.
                JniTool.AndroidCallJS("_logout_", message);
            }

            @Override
            public void onExtension(ExtensionBean extension) {

            }

            @Override
            public void onDeleteAccountResult(boolean b) {

            }
        });

    }

    /**
     * Only writes msg to the log at error level under tag Test and to standard output; no dialog
     * appears.
     */
    public void AlertShow(final String msg) {
        Log.e("Test", msg);
        System.out.println("msg = " + msg);
    }
}
