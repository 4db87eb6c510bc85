package app.view;

import com.seltalia.smartscan.mvp.model.VipBean;
import com.seltalia.smartscan.mvp.model.WxPayParamBean;

import mvp.BaseView;

/**
 * The paywall: the product list, the pay parameters of a new order, and the payment's outcome.
 */
public interface VipView extends BaseView {
    void onVipListLoaded(VipBean data);

    void onPayParamsReceived(String payChannel, WxPayParamBean paramsBean);

    void onPayResult(boolean success);
}
