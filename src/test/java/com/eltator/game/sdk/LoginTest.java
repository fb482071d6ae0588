/*
 * Drives the SDK's login through the page bridge and checks three things: what the local server
 * received, what the page was sent and what the media hook recorded. Each test first starts
 * MainActivity so the page has had its init callback. It then calls page handlers such as initGame
 * and runs the looper until the next __login_result arrives. The private login helper is the
 * shared path: it returns only once a login result differing from the one sent before the call has
 * appeared.
 */
package com.eltator.game.sdk;

import android.app.ProgressDialog;

import com.eltator.AppTestBase;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.logreport.sdk.MediaChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.PayChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guest login, its token check and the other ways into it, logout, and what a login retries.
 */
public class LoginTest extends AppTestBase {

    /** The page's initGame up to a new __login_result; its uid. */
    private String login() throws Exception {
        // Objects.equals lets the first login compare against null, since no __login_result has
        // been sent yet.
        String before = page("__login_result");
        call("initGame", null);
        waitFor(() -> !Objects.equals(before, page("__login_result")));
        // get().toString() yields the uid whether the JSON holds it as a number or a string; the
        // logout checks below compare it with the unquoted value in _logout_.
        return new JSONObject(page("__login_result")).get("uid").toString();
    }

    @Test
    public void guestLoginCheckedByTheServerReachesThePage() throws Exception {
        startMain();
        List<Boolean> tokenResults = new ArrayList<>();
        // Collects each token-check outcome, and is set back to null after the login so the
        // singleton keeps no callback into later tests.
        TWSDK.getInstance().setGetToketResultCallBack(tokenResults::add);
        String uid = login();
        TWSDK.getInstance().setGetToketResultCallBack(null);
        // Exactly one token check ran, and it succeeded.
        assertEquals(List.of(true), tokenResults);
        assertEquals("guest", server.received("/passport.php").get(0).get("do"));
        Map<String, String> check = server.received("/user/getToken/").get(0);
        assertEquals("1001", check.get("appID"));
        assertEquals(uid, new JSONObject(check.get("extension")).getString("uid"));
        JSONObject result = new JSONObject(page("__login_result"));
        // The token is 32 lowercase hex characters.
        assertTrue(result.getString("token").matches("[0-9a-f]{32}"));
        assertEquals("20011", result.getString("plantform"));
        assertEquals(uid, TwBaseInfo.gSessionObj.getUid());
        assertTrue(MediaChannel.calls.contains("onLoginResult guest" + uid));
    }

    @Test
    public void refusedSignShowsTheReasonAndIsLogged() throws Exception {
        startMain();
        // A wrong app key makes the server refuse the sign with ret 2, so the test waits for the
        // type-1 error log rather than a login result, which never comes.
        TwBaseInfo.gAppKey = "wrong";
        call("initGame", null);
        waitFor(() -> server.received("/log/sdkErrorLog.php").stream().anyMatch(p -> "1".equals(p.get("type"))));
        // The dialog shows the server's message with its code in parentheses, while the toast
        // shows the message alone.
        assertEquals("签名错误 (2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/log/sdkErrorLog.php").get(0).get("msg").contains("\"ret\":2"));
        assertNull(page("__login_result"));
        assertNull(TwBaseInfo.gSessionObj);
    }

    @Test
    public void switchAccountAndZhuxiaoLogOutTheLastUser() throws Exception {
        startMain();
        String first = login();
        call("switchAccount", null);
        // switchAccount logs out at once: the _logout_ message and the cleared user are visible
        // without running the looper.
        assertEquals("{\"uid\":" + first + "}", page("_logout_"));
        assertTrue(TWConstants.ISUPDATA_ACCOUNT);
        assertNull(TWSDK.getInstance().getUser());

        String second = login();
        // A new login clears the flag that switchAccount set.
        assertFalse(TWConstants.ISUPDATA_ACCOUNT);
        call("zhuxiao", null);
        // Unlike switchAccount, zhuxiao needs a short looper run before its _logout_ message
        // appears.
        idle(10);
        assertEquals("{\"uid\":" + second + "}", page("_logout_"));
        assertTrue(TWConstants.ISUPDATA_ACCOUNT);
        assertTrue(MediaChannel.calls.contains("onLogoutResult"));
    }

    @Test
    public void otherLoginEntriesReachTheSameCheck() throws Exception {
        startMain();
        String uid = login();
        // The extension the first check sent is reused, so both other entries carry the same user
        // data to the check.
        String extension = server.received("/user/getToken/").get(0).get("extension");

        String before = page("__login_result");
        TWSDK.getInstance().onWXQQLoginResult(extension, "");
        // onWXQQLoginResult shows a loading dialog at once; it is closed when the new result
        // reaches the page.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在进入服务器…", shadowOf(loading).getMessage().toString());
        waitFor(() -> !before.equals(page("__login_result")));
        assertFalse(loading.isShowing());
        assertEquals(uid, new JSONObject(page("__login_result")).get("uid").toString());

        String again = page("__login_result");
        TWSDK.getInstance().onLoginResultQudao(extension, true);
        waitFor(() -> !again.equals(page("__login_result")));
        assertEquals(uid, new JSONObject(page("__login_result")).get("uid").toString());
    }

    @Test
    public void loginChecksKeptOrdersAgainAndRetriesFailedReports() throws Exception {
        startMain();
        // The channel leaves this order unpaid, so its row stays in the order table. It is then
        // marked paid on the server, so the later query finds it paid.
        PayChannel.answerForTest(PayChannel.UNPAID);
        call("pay", "{\"ORDER_NO\":\"g1\",\"SERVER_ID\":\"1\",\"MONEY\":\"6\",\"GOOD_ID\":\"gem\",\"GOOD_NAME\":\"gems\",\"GOOD_NUM\":\"1\","
                + "\"ROLE_LEVEL\":\"3\",\"ROLO_NAME\":\"hero\",\"ROLO_ID\":\"r1\",\"SERVER_NAME\":\"S1\",\"VIP\":\"0\"}");
        waitFor(() -> page("__pay_result") != null);
        String kept = server.lastOrderId();
        server.markPaid(kept);
        TWPayParams failed = new TWPayParams();
        failed.setOrderID("TW-report");
        Order report = new Order();
        report.setOrderId("TW-report");
        report.setPayParams(JsonUtils.toJson(failed));
        // A second row, flagged as a failed media report, which login retries at once while the
        // unpaid order is queried only after a delay.
        report.setIsReportFail(1);
        OrderDbUtils.getDefault().saveOrderInfo(app, report);

        login();
        idle(10);
        // 10 ms after login the failed report has been retried, but no pay query has gone out yet.
        assertTrue(MediaChannel.calls.contains("onPayReport TW-report 10 true"));
        assertTrue(server.received("/api/pay_query.php").isEmpty());
        // Idling 5 s moves both the real and the looper clock past that delay before waiting for
        // the kept order's report.
        idle(5000);
        waitFor(() -> MediaChannel.calls.contains("onPayReport " + kept + " 10 true"));
        assertEquals(kept, server.received("/api/pay_query.php").get(0).get("orderID"));
        // No unpaid-order row is left once the server confirmed the payment.
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(app));
    }
}
