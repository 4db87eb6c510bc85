package app.presenter

import mvp.BaseView

/**
 * The splash screen's answer to the privacy consent dialogs.
 */
class SplashPresenter : BasePresenter<BaseView>() {

    /**
     * Consent given: the third-party SDKs, held back until now, are started.
     */
    fun agree() {
        if (isViewDetached) return
        application.initThirdParty()
    }

    /**
     * Consent refused twice: the app closes.
     */
    fun disagree() {
        if (isViewDetached) return
        application.exitApp()
    }
}
