/*
 * Part of a stand-in for the app's payment wrapper (see payment.PayHelper): one way to pay, taking
 * that way's parameters.
 */
package payment;

import android.app.Activity;

import callback.PayCallback;

public interface PayStrategy<P> {
    void pay(Activity activity, P params, PayCallback callback);
}
