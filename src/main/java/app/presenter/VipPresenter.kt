package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.session.UserManager
import app.view.VipView
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.utils.DeviceUuidFactory

/**
 * The paywall's calls: products, order creation, and the order's confirmation after the pay SDK
 * returns.
 */
class VipPresenter : BasePresenter<VipView>() {

    /**
     * 获取会员商品列表
     */
    fun loadVipList(alipayInstalled: Boolean) {
        val params = HashMap<String, Any>()
        params["isAlipay"] = alipayInstalled
        callForData(apiService.getVipProducts(params)) { view.onVipListLoaded(it) }
    }

    /**
     * Without a token the products cannot be asked for: the device logs in as a visitor first.
     */
    fun loadVipListAsGuest(alipayInstalled: Boolean) {
        val params = HashMap<String, Any>()
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        NetworkHelper.getInstance(application).call(
            apiService.visitorLogin(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.showError(e.message)
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    if (t.status == 200 && t.data != null) {
                        UserManager.getInstance().saveUser(t.data)
                        loadVipList(alipayInstalled)
                    } else {
                        view.showError(t.message)
                    }
                }
            })
    }

    /**
     * 创建订单，获取支付参数
     */
    fun createOrder(payChannel: String, pid: String?, alipayInstalled: Boolean) {
        val params = HashMap<String, Any>()
        params["pid"] = pid ?: ""
        params["payChannel"] = payChannel
        params["isAlipay"] = alipayInstalled
        callForData(apiService.getVipPayParams(params)) { view.onPayParamsReceived(payChannel, it) }
    }

    /**
     * The pay SDK has returned: the order is confirmed with the server and the user reloaded, so
     * the VIP state comes from the server, then the screen hears the outcome.
     */
    fun onPayFinished(tid: String, success: Boolean) {
        val params = HashMap<String, Any>()
        params["orderid"] = tid
        NetworkHelper.getInstance(application).call(
            apiService.queryVipOrder(params),
            object : ApiObserver<BaseResponse<Any>>() {
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    refreshUser(success)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                    refreshUser(success)
                }
            })
    }

    private fun refreshUser(success: Boolean) {
        val params = HashMap<String, Any>()
        params["os"] = "android"
        NetworkHelper.getInstance(application).call(
            apiService.baseMsg(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.onPayResult(success)
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    if (t.status == 200 && t.data != null) {
                        UserManager.getInstance().saveUser(t.data)
                    }
                    view.onPayResult(success)
                }
            })
    }

    /**
     * 上报支付失败
     */
    fun onPayFailed(code: Int) {
        val params = HashMap<String, Any>()
        params["code"] = code
        NetworkHelper.getInstance(application).call(
            apiService.reportPayError(params),
            object : ApiObserver<BaseResponse<Any>>() {
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }
}
