/*
 * Part of a stand-in for the app's payment wrapper (see payment.PayHelper): the Alipay order string.
 */
package alipay;

public class PayParams {
    private String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
