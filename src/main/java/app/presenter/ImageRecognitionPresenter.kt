/*
 * Sends an image URL to three endpoints, for counting, table extraction and a result card, and
 * routes each answer to a matching ImageRecognitionView method. Every failure, whether a non-200
 * status or a network error, ends in the shared onRecognitionError, so the view cannot tell from
 * that callback which request failed. Each callback returns first when isViewDetached is true, and
 * the three methods share no state.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.view.ImageRecognitionView
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.CountBean
import com.seltalia.smartscan.mvp.model.ExcelImgBean
import com.seltalia.smartscan.mvp.model.ResultCardBean

class ImageRecognitionPresenter : BasePresenter<ImageRecognitionView>() {


    /**
     * Counting is the only request that also sends an apiKey alongside the type and image URL.
     */
    fun fetchImageCount(type: String, apiKey: String, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["apiKey"] = apiKey
        params["imgUrl"] = imgUrl
        NetworkHelper.getInstance(application)
            .call(
                apiService.dealImageCount(params),
                object : ApiObserver<BaseResponse<CountBean>>() {
                    override fun onComplete() {
                        if (isViewDetached) return
                        view.hideLoading()
                    }

                    // Network errors show the exception message and then mark the recognition
                    // failed, mirroring the non-200 branch.
                    override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                        if (isViewDetached) return
                        view.hideLoading()
                        view.showError(e.message)
                        view.onRecognitionError()
                    }

                    override fun onNext(t: BaseResponse<CountBean>) {
                        if (isViewDetached) return
                        // A 200 response is expected to carry a count bean. Otherwise the server
                        // message is shown before onRecognitionError.
                        view.hideLoading()
                        val status = t.status
                        val message = t.message
                        if (status == 200) {
                            val bean = t.data
                            view.showCountResult(bean!!)
                        } else {
                            view.showError(message)
                            view.onRecognitionError()
                        }
                    }
                })
    }

    /**
     * Asks for table data from the image. The same imgUrl is handed back to showExcelImage with
     * the result, so the view can pair the table with its source image.
     */
    fun fetchExcelImage(type: String, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["imgUrl"] = imgUrl
        NetworkHelper.getInstance(application)
            .call(
                apiService.dealImageExcel(params),
                object : ApiObserver<BaseResponse<ExcelImgBean>>() {
                    override fun onComplete() {
                        if (isViewDetached) return
                        view.hideLoading()
                    }

                    override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                        if (isViewDetached) return
                        view.hideLoading()
                        view.showError(e.message)
                        view.onRecognitionError()
                    }

                    override fun onNext(t: BaseResponse<ExcelImgBean>) {
                        if (isViewDetached) return
                        view.hideLoading()
                        val status = t.status
                        val message = t.message
                        if (status == 200) {
                            val bean = t.data
                            view.showExcelImage(bean!!, imgUrl)
                        } else {
                            view.showError(message)
                            view.onRecognitionError()
                        }
                    }
                })
    }

    /**
     * 获取结果卡片
     */
    fun fetchResultCard(url: String, type: String) {
        val params = HashMap<String, Any>()
        params["imgUrl"] = url
        params["type"] = type
        NetworkHelper.getInstance(application).call(
            apiService.dealImageResultCard(params),
            object : ApiObserver<BaseResponse<ResultCardBean>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                    view.onRecognitionError()
                }

                // This onNext leaves loading to onComplete and onError. On failure it calls
                // onRecognitionError before showing the message, the reverse of the other two
                // methods.
                override fun onNext(t: BaseResponse<ResultCardBean>) {
                    if (isViewDetached) return
                    if (t.status == 200) {
                        // data goes to showResultCard without a non-null assertion, unlike the
                        // count and table results.
                        view.showResultCard(t.data)
                    } else {
                        view.onRecognitionError()
                        view.showError(t.message)
                    }
                }
            })
    }
}
