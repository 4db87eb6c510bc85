/*
 * Part of a stand-in for the app's payment wrapper (see payment.PayHelper): paying with Alipay. The
 * Alipay app is not opened.
 */
package alipay;

import payment.PayHelper;

public class PayApi extends PayHelper.StandInStrategy<PayParams> {
}
