/*
 * Part of a stand-in for the app's payment wrapper (see payment.PayHelper): a WeChat Pay request.
 */
package wxpay;

public class WxPayReq {
    public String appId;
    public String partnerid;
    public String prepayid;
    public String packageX;
    public String nonceStr;
    public String timestamp;
    public String sign;
}
