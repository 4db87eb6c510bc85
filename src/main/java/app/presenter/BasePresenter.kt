package app.presenter

import app.net.AdManager
import com.seltalia.smartscan.MintsApplication
import mvp.BaseView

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

    val apiService: AdManager
        get() = application.adManager

    fun attachView(view: V) {
        attachedView = view
    }

    fun detachView() {
        attachedView = null
    }
}
