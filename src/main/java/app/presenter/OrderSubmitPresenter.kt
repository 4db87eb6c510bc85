/*
 * Submits a request form to the reqFundV1 endpoint and reports onSubmitSuccess or onSubmitFail to
 * the view. All callbacks are skipped once isViewDetached is true.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.OrderSubmitView
import com.seltalia.smartscan.mvp.model.BaseResponse

class OrderSubmitPresenter : BasePresenter<OrderSubmitView>() {

    fun submitOrder(
        orderMobile: String,
        orderCause: String,
        orderSuggest: String,
        orderNickname: String
    ) {
        val params = HashMap<String, Any>()
        // The argument names differ from the server keys: the cause goes as reason, the suggestion
        // as remarks and the nickname as name.
        params["reason"] = orderCause
        params["mobile"] = orderMobile
        params["name"] = orderNickname
        params["remarks"] = orderSuggest
        NetworkHelper.getInstance(application)
            .call(apiService.reqFundV1(params), object : ApiObserver<BaseResponse<Any>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    // toString makes the argument a non-null String whatever the message holds.
                    view.onSubmitFail(e.message.toString())
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                    // onNext does not hide loading; that happens only in onComplete and onError.
                    if (t.status == 200) {
                        view.onSubmitSuccess()
                    } else {
                        view.onSubmitFail(t.message)
                    }
                }
            })
    }
}
