package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.TranslateView
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.TranslateResult

class TranslatePresenter : BasePresenter<TranslateView>() {

    /**
     * Translates the text of the uploaded image at [imgUrl] from language code [from] to [to].
     */
    fun translate(from: String, to: String, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["from"] = from
        params["to"] = to
        params["imgUrl"] = imgUrl
        view.showLoading("加载中...")
        NetworkHelper.getInstance(application)
            .call(apiService.translate(params), object : ApiObserver<BaseResponse<TranslateResult>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                    view.onTranslateFailed()
                }

                override fun onNext(t: BaseResponse<TranslateResult>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val data = t.data
                    if (t.status == 200 && data != null) {
                        view.onTranslateResult(data)
                    } else {
                        view.showError(t.message)
                        view.onTranslateFailed()
                    }
                }
            })
    }
}
