/*
 * Part of a stand-in for the app's payment wrapper (see payment.PayHelper): paying with WeChat Pay.
 * The WeChat app is not opened.
 */
package wxpay;

import payment.PayHelper;

public class WxApi extends PayHelper.StandInStrategy<WxPayReq> {

    private static WxApi instance;

    public static synchronized WxApi getInstance() {
        if (instance == null) {
            instance = new WxApi();
        }
        return instance;
    }
}
