package app.presenter

import app.view.TranslateView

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
        callForData(apiService.translate(params), { view.onTranslateFailed() }) { view.onTranslateResult(it) }
    }
}
