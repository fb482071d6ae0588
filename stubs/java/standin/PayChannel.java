/*
 * Stand-in for the payment channel that takes the player's money (it can't be had here). It
 * answers unpaid; only a test's own call sets it to answer paid or cancelled.
 */
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayChannel {
    public static final int PAID = 10;
    public static final int UNPAID = 11;
    public static final int CANCELLED = 33;
    private static int answer = UNPAID;

    public interface Listener {
        void onPayResult(int code);
    }

    /** For a test only: what the channel answers from now on. */
    public static void answerForTest(int code) {
        answer = code;
    }

    public static void pay(Activity activity, String orderId, int price, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(answer);
            }
        });
    }
}
