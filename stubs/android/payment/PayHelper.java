/*
 * A stand-in for the app's payment wrapper over the Alipay and WeChat Pay SDKs, not that wrapper:
 * no payment app is opened and nothing is charged. Every payment comes back cancelled, on the main
 * thread, unless a test has called succeedNextPayment() first.
 */
package payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import callback.PayCallback;

public class PayHelper {

    private static boolean nextPaymentSucceeds = false;

    private PayHelper() {
    }

    public static <P> void pay(PayStrategy<P> strategy, Activity activity, P params, PayCallback callback) {
        strategy.pay(activity, params, callback);
    }

    /** Only for tests: the next payment, of either kind, reports success. */
    public static void succeedNextPayment() {
        nextPaymentSucceeds = true;
    }

    static void answer(final PayCallback callback) {
        final boolean success = nextPaymentSucceeds;
        nextPaymentSucceeds = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.cancel();
                }
            }
        });
    }

    /** What the two ways to pay share: the answer above. */
    public abstract static class StandInStrategy<P> implements PayStrategy<P> {
        @Override
        public void pay(Activity activity, P params, PayCallback callback) {
            answer(callback);
        }
    }
}
