/*
 * Checks the page's pay call end to end. An order ID is requested from the local server, the
 * payment channel's scripted answer is relayed to the page as __pay_result, and order-table rows
 * outlive an unconfirmed payment. The pay helper clears what was sent to the page first, so each
 * call waits for its own result rather than an earlier one. PayChannel's answer is set per case
 * through a static call and put back to unpaid after every test, so no case inherits another's
 * answer.
 */
package com.eltator.game.sdk;

import com.eltator.AppTestBase;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.logreport.sdk.MediaChannel;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import standin.PayChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The page's pay through the SDK to the order server and the payment channel, and the order
 * table that keeps what the channel did not confirm.
 */
public class PayTest extends AppTestBase {
    /**
     * What the page gets for any payment not confirmed, whether unpaid, cancelled or refused.
     */
    private static final String UNPAID = "{\"result\":0,\"goodId\":\"gem\"}";
    private final OrderDbUtils orders = OrderDbUtils.getDefault();

    @After
    public void resetChannel() {
        PayChannel.answerForTest(PayChannel.UNPAID);
    }

    private static String pay(String money) {
        EgretNativeAndroid.last.sentToPage.clear();
        call("pay", "{\"ORDER_NO\":\"g1\",\"SERVER_ID\":\"1\",\"MONEY\":\"" + money + "\",\"GOOD_ID\":\"gem\",\"GOOD_NAME\":\"60 gems\",\"GOOD_NUM\":\"1\","
                + "\"ROLE_LEVEL\":\"3\",\"ROLO_NAME\":\"hero\",\"ROLO_ID\":\"r1\",\"SERVER_NAME\":\"S1\",\"VIP\":\"0\"}");
        waitFor(() -> page("__pay_result") != null);
        return page("__pay_result");
    }

    @Test
    public void payAsksAnOrderIdAndGivesThePageTheChannelsAnswer() {
        startMain();
        call("initGame", null);
        // Logging in first gives the order request a userID that can be compared with the login
        // result.
        waitFor(() -> page("__login_result") != null);
        String login = page("__login_result");
        assertEquals(UNPAID, pay("6"));
        String unpaid = server.lastOrderId();
        Map<String, String> sent = server.received("/pay/getOrderID/").get(0);
        // Matching the uid with its surrounding key and comma stops a uid that is only a prefix of
        // the login's from passing.
        assertTrue(login.contains("\"uid\":" + sent.get("userID") + ","));
        assertEquals("6", sent.get("price"));
        assertEquals("gem", sent.get("productId"));
        assertEquals("g1", sent.get("extension"));
        assertEquals("hero", sent.get("roleName"));
        // An unpaid order keeps its row in the table, and no pay report reaches the media hook.
        assertEquals(unpaid, orders.queryFirstOrderInfoByPayFail(app).getOrderId());
        assertFalse(MediaChannel.calls.toString().contains("onPayReport"));

        PayChannel.answerForTest(PayChannel.PAID);
        assertEquals("{\"result\":1,\"goodId\":\"gem\"}", pay("6"));
        String paid = server.lastOrderId();
        assertTrue(MediaChannel.calls.contains("onOrderReport " + paid));
        assertTrue(MediaChannel.calls.contains("onPayReport " + paid + " 10 true"));
        // A paid order leaves no row for it with flag 0.
        assertNull(orders.queryFirstOrderInfoByOrderId(app, paid, 0));

        PayChannel.answerForTest(PayChannel.CANCELLED);
        assertEquals(UNPAID, pay("6"));

        EgretNativeAndroid.last.sentToPage.clear();
        // Without GOOD_ID, the page still gets a result, with an empty goodId.
        call("pay", "{\"ORDER_NO\":\"g2\",\"MONEY\":\"6\",\"GOOD_NAME\":\"60 gems\"}"); // no GOOD_ID, GOOD_NUM, ...
        waitFor(() -> page("__pay_result") != null);
        assertEquals("{\"result\":0,\"goodId\":\"\"}", page("__pay_result"));
        // Index 3 is this fourth order request, after the three pays above.
        assertEquals("60 gems", server.received("/pay/getOrderID/").get(3).get("productName"));
    }

    @Test
    public void failedMediaReportKeepsOneRowPerOrderUntilRemoved() {
        startMain();
        Order unconfirmed = new Order();
        // An ID holding a single quote checks that the table's queries treat the ID as plain data.
        unconfirmed.setOrderId("TW'1");
        orders.saveOrderInfo(app, unconfirmed);
        TWPayParams params = new TWPayParams();
        params.setOrderID("TW'1");
        TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(params);
        // Adding the same failed report twice still leaves one flagged row for that order.
        TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(params);
        assertEquals(1, orders.queryOrderInfoByReportFail(app, 1).size());
        assertEquals("TW'1", orders.queryFirstOrderInfoByOrderId(app, "TW'1", 1).getOrderId());

        TWSDK.getInstance().removeMediaReportOrderInfoToDB("TW'1");
        assertNull(orders.queryFirstOrderInfoByOrderId(app, "TW'1", 1));
        // Removing the report row leaves the separate unpaid-order row in place.
        assertEquals("TW'1", orders.queryFirstOrderInfoByPayFail(app).getOrderId());
    }

    @Test
    public void orderRowStaysUntilTheServerAnswers() {
        startMain();
        pay("6");
        Order order = orders.queryFirstOrderInfoByPayFail(app);
        String payQuery = BaseService.PAYQUERY;
        // Port 1 on the local host refuses the connection; the URL is restored in finally so later
        // code queries the running server.
        BaseService.PAYQUERY = "http://127.0.0.1:1/api/pay_query.php";
        try {
            TwConnectSDK.getInstance().getTwWorker().checkOrderResult(1, order.getPayParams(), 0L);
            waitFor(() -> ShadowLog.getLogsForTag("eltator").stream().anyMatch(l -> l.msg.contains(":1/api/pay_query.php")));
        } finally {
            BaseService.PAYQUERY = payQuery;
        }
        // A failed query keeps the row; only an answer from the server removes it.
        assertEquals(order.getOrderId(), orders.queryFirstOrderInfoByPayFail(app).getOrderId());

        TwConnectSDK.getInstance().getTwWorker().checkOrderResult(1, order.getPayParams(), 0L);
        waitFor(() -> orders.queryFirstOrderInfoByPayFail(app) == null);
        // The order was never paid, so removing its row after the server's answer sends no pay
        // report.
        assertFalse(MediaChannel.calls.toString().contains("onPayReport"));
    }

    @Test
    public void refusedOrderIsLoggedAndThePageToldUnpaid() {
        startMain();
        // The server refuses a zero amount. The refusal is logged as type 2 with the request URL,
        // and it leaves no order row and no order report.
        assertEquals(UNPAID, pay("0"));
        waitFor(() -> !server.received("/log/sdkErrorLog.php").isEmpty());
        Map<String, String> log = server.received("/log/sdkErrorLog.php").get(0);
        assertEquals("2", log.get("type"));
        assertEquals("金额错误", log.get("msg"));
        assertTrue(log.get("url").startsWith(BaseService.ORDER_URL + "?") && log.get("url").contains("price=0"));
        assertNull(orders.queryFirstOrderInfoByPayFail(app));
        assertFalse(MediaChannel.calls.toString().contains("onOrderReport"));
    }
}
