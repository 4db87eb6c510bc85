package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.RecordDetailView
import com.seltalia.smartscan.mvp.model.BaseResponse

class RecordDetailPresenter : BasePresenter<RecordDetailView>() {

    /**
     * The saved results of one record type (a ScanConstant name).
     */
    fun loadHistory(type: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        callForData(apiService.historyList(params)) { view.showHistory(it) }
    }

    fun deleteHistory(historyId: String) {
        val params = HashMap<String, Any>()
        params["historyId"] = historyId
        NetworkHelper.getInstance(application)
            .call(apiService.deleteHistory(params), object : ApiObserver<BaseResponse<Any>>() {
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.showError(e.message)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                    if (t.status != 200) {
                        view.showError(t.message)
                    }
                }
            })
    }
}
