/*
 * Asks the server for the outcome of an Excel task by its task id. A 200 result goes to
 * showResult; otherwise the view gets an error message followed by onQueryError. Callbacks stop
 * early once isViewDetached is true.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.ExcelQueryView
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.QueryExcelBean

class ExcelQueryPresenter : BasePresenter<ExcelQueryView>() {

    fun queryExcelResult(id: String) {
        val params = HashMap<String, Any>()
        params["task_id"] = id
        NetworkHelper.getInstance(application)
            .call(apiService.queryExcel(params), object : ApiObserver<BaseResponse<QueryExcelBean>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                    view.onQueryError()
                }

                override fun onNext(t: BaseResponse<QueryExcelBean>) {
                    if (isViewDetached) return
                    // Loading is hidden on every response here, as well as in onComplete and
                    // onError.
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    if (status == 200) {
                        val bean = t.data
                        // A 200 status is expected to carry data. The failure branch shows the
                        // message before onQueryError, the same order as onError.
                        view.showResult(bean!!)
                    } else {
                        view.showError(message)
                        view.onQueryError()
                    }
                }
            })
    }
}
