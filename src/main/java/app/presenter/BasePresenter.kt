package app.presenter

import app.net.ApiService
import app.net.ApiObserver
import app.session.NetworkHelper
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.mvp.model.BaseResponse
import mvp.BaseView
import rx.Observable

/**
 * Holds the attached view; callbacks check [isViewDetached] before touching [view].
 */
abstract class BasePresenter<V : BaseView> {

    private var attachedView: V? = null

    val view: V
        get() = attachedView!!

    val isViewDetached: Boolean
        get() = attachedView == null

    val application: MintsApplication
        get() = view.mintsApplication

    val apiService: ApiService
        get() = application.apiService

    fun attachView(view: V) {
        attachedView = view
    }

    fun detachView() {
        attachedView = null
    }

    /**
     * Sends [request] and hides the loading when it is answered: a 200 answer's data goes to
     * [onData]; a failure or any other answer is shown as an error, then [onFailed] runs. Nothing
     * reaches a detached view.
     */
    protected fun <T> callForData(request: Observable<BaseResponse<T>>, onFailed: () -> Unit = {}, onData: (T) -> Unit) {
        NetworkHelper.getInstance(application).call(request, object : ApiObserver<BaseResponse<T>>() {
            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showError(e.message)
                onFailed()
            }

            override fun onNext(t: BaseResponse<T>) {
                if (isViewDetached) return
                view.hideLoading()
                val data = t.data
                if (t.status == 200 && data != null) {
                    onData(data)
                } else {
                    view.showError(t.message)
                    onFailed()
                }
            }
        })
    }
}
