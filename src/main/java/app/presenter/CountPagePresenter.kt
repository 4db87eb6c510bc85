/*
 * Requests the page count for one numeric type and reports the result to the CountPageView. Every
 * callback returns first when isViewDetached is true, so nothing is sent to a view that has been
 * detached.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.CountPageView
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.CountPageBean

class CountPagePresenter : BasePresenter<CountPageView>() {

    fun fetchCountPage(type: Int) {
        val params = HashMap<String, Any>()
        params["type"] = type
        NetworkHelper.getInstance(application).call(
            apiService.countPage(params),
            object : ApiObserver<BaseResponse<CountPageBean>>() {
                // Loading is hidden here and in onError only; the success path in onNext does not
                // hide it.
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                    view.onCountPageError()
                }

                override fun onNext(t: BaseResponse<CountPageBean>) {
                    if (isViewDetached) return
                    val status = t.status
                    if (status == 200) {
                        val bean = t.data
                        // The requested type is passed back with the bean so the view knows which
                        // type the count belongs to. A 200 status is expected to carry data.
                        view.showCountPage(type, bean!!)
                    } else {
                        // Here onCountPageError runs before the message is shown, the reverse of
                        // the order in onError.
                        view.onCountPageError()
                        view.showError(t.message)
                    }
                }
            })
    }
}
