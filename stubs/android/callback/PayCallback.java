/*
 * Part of a stand-in for the app's payment wrapper (alipay.*, wxpay.*, payment.*), not that wrapper:
 * the outcome of one payment.
 */
package callback;

public interface PayCallback {
    void onSuccess();

    void onError(int code, String message);

    void cancel();
}
