/*
 * Shows a fullscreen splash screen that first gets privacy consent and then routes the user after
 * a two-second countdown. On launch, checkLoanPermission reads the tray flag
 * "loan_permission_flag" and either opens the first consent dialog or starts the timer at once.
 * Agreeing in either dialog writes both tray flags as false, calls presenter.agree, resumes the
 * session and starts the countdown. Declining in the first dialog opens a second dialog, whose
 * back button calls presenter.disagree. When the countdown ends, non-VIP users go to VipActivity
 * with guide extras and VIP users go to MainActivity. finish closes any dialog still showing, and
 * onDestroy stops the timer and detaches the presenter.
 */
package com.seltalia.smartscan.ui.activitys

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import app.presenter.SplashPresenter
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.ui.widgets.PowerDialog
import com.seltalia.smartscan.ui.widgets.PowerDialog2
import com.seltalia.smartscan.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.smartscan.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.smartscan.utils.Logger
import com.seltalia.smartscan.utils.TrayStore
import device.TabState
import device.UrlConfig
import app.session.SessionManager
import app.session.UserManager

/**
 * 欢迎界面
 */
class SplashActivity : BaseActivity() {
    /**
     * Kept as a field so its own click handler can dismiss it and finish can close it; outside
     * code can read it but only this class assigns it.
     */
    var firstDialog: PowerDialog? = null
        private set
    var secondDialog: PowerDialog2? = null
        private set
    private var countDownTimer: CountDownTimerSupport? = null

    /**
     * In milliseconds; with the 1000 ms tick interval used in startCountDown, onFinish fires about
     * two seconds after start.
     */
    private val splashDelay = 2000

    /**
     * Lazy, so the presenter is built on its first use, which is attachView in initViews.
     */
    private val presenter: SplashPresenter by lazy { SplashPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {
        // The presenter is attached before the task-root check, so even the early-finish path has
        // an attached view for onDestroy to detach.
        presenter.attachView(this)
        // When this activity is not the root of its task, it finishes at once and shows no dialog
        // or timer.
        if (!isTaskRoot) {
            finish()
            return
        }
        try {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } catch (e: Exception) {
            // A failure to set the fullscreen flag is only printed, and startup goes on.
            e.printStackTrace()
        }
        hideSystemUi()
        // Runs last in initViews, after the window flags and system UI are set, so the consent
        // dialog or the countdown appears in the fullscreen window.
        checkLoanPermission()
    }


    override fun shouldSetPrimaryBackground(): Boolean = false

    protected fun hideSystemUi() {
        val sdkVersion = Build.VERSION.SDK_INT
        // Between HONEYCOMB and KITKAT the hide-navigation flag goes on the decor view; from KITKAT
        // on, immersive and hide-navigation flags go on the window attributes instead.
        if (sdkVersion > Build.VERSION_CODES.HONEYCOMB && sdkVersion < Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            val attributes = window.attributes
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.attributes = attributes
        }
    }

    fun startCountDown() {
        // Records the current wall-clock time in milliseconds on the shared TabState before the
        // timer is built.
        TabState.lastTime = System.currentTimeMillis()
        // Stopping any earlier timer means a second call cannot leave two timers that would each
        // navigate on finish.
        if (countDownTimer != null) {
            countDownTimer!!.stop()
            countDownTimer = null
        }
        countDownTimer = CountDownTimerSupport(splashDelay.toLong(), 1000)
        countDownTimer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                Logger.log("SplashNewActivity-->", "SplashNewActivity-->onFinish =")
                // If the activity is already finishing, for example after the user left, the tick
                // end does nothing.
                if (!isFinishing) {
                    // Non-VIP users open VipActivity with IS_GUIDE true and GUIDE_TYPE 0 and then
                    // finish here; VIP users use startActivityAndFinish.
                    if (!UserManager.getInstance().isVip) {
                        val bundle = Bundle()
                        bundle.putBoolean("IS_GUIDE", true)
                        bundle.putInt("GUIDE_TYPE", 0)
                        openActivity(VipActivity::class.java, bundle)
                        finish()
                    } else {
                        startActivityAndFinish(MainActivity::class.java)
                    }
                }
            }
        })
        countDownTimer!!.start()
    }

    /**
     * 启动倒计时，启动失败时直接进入应用
     */
    private fun startTimerSafely() {
        try {
            startCountDown()
        } catch (e: Exception) {
            // If building or starting the timer throws, the same routing as onFinish runs at once,
            // with no delay.
            if (!UserManager.getInstance().isVip) {
                val bundle = Bundle()
                bundle.putBoolean("IS_GUIDE", true)
                bundle.putInt("GUIDE_TYPE", 0)
                openActivity(VipActivity::class.java, bundle)
                finish()
            } else {
                startActivityAndFinish(MainActivity::class.java)
            }
        }
    }

    /**
     * 显示首次弹框提示，选择是否允许隐私协议
     */
    private fun showPermissionDialog() {
        // One bundle serves both links in this dialog; each click writes the same two keys, so
        // only the latest title and URL are sent.
        val bundle = Bundle()
        firstDialog = PowerDialog(this, object : DialogListener() {
            @SuppressLint("NonConstantResourceId")
            override fun onClick(v: View) {
                when (v.id) {
                    // The back button does not leave the app; it swaps this dialog for the second,
                    // policy dialog.
                    R.id.btn_dialogper_back -> {
                        if (firstDialog != null && firstDialog!!.isShowing) firstDialog!!.dismiss()
                        showPolicyDialog()
                    }
                    R.id.btn_dialogper_next -> {
                        if (firstDialog != null && firstDialog!!.isShowing) firstDialog!!.dismiss()
                        //标识已显示首次弹框提示
                        TrayStore.getTray().put("is_first_agree_btn", false)
                        // With this flag false, checkLoanPermission skips the consent dialog on
                        // later launches and goes straight to the timer.
                        TrayStore.getTray().put("loan_permission_flag", false)
                        //同意了隐私协议
                        presenter.agree()
                        // The session resumes only after consent is given and before the countdown
                        // starts.
                        SessionManager.getInstance().resume()
                        startTimerSafely()
                    }
                    R.id.tv_dialogper_agreement -> {
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", UrlConfig.getUserAgreementUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    R.id.tv_dialogper_policy -> {
                        bundle.putString("web_title", getString(R.string.privacy_name))
                        bundle.putString("web_url", UrlConfig.getPrivacyPolicyUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                }
            }
        })
        firstDialog!!.show()
    }

    /**
     * 不同意隐私协议时再次弹框选择提示
     */
    private fun showPolicyDialog() {
        val bundle = Bundle()
        secondDialog = PowerDialog2(this, object : DialogListener() {
            @SuppressLint("NonConstantResourceId")
            override fun onClick(v: View) {
                when (v.id) {
                    // Declining again only dismisses the dialog and tells the presenter; the
                    // activity itself does not finish here.
                    R.id.btn_dialogper_back -> {
                        if (secondDialog != null && secondDialog!!.isShowing) {
                            secondDialog!!.dismiss()
                        }
                        presenter.disagree()
                    }
                    // This agree path matches the first dialog's path step for step, so consent
                    // from either dialog leaves the same stored state.
                    R.id.btn_dialogper_next -> {
                        //再次同意隐私协议与权限使用
                        if (secondDialog != null && secondDialog!!.isShowing) {
                            secondDialog!!.dismiss()
                        }
                        //标识已显示首次弹框提示
                        TrayStore.getTray().put("is_first_agree_btn", false)
                        TrayStore.getTray().put("loan_permission_flag", false)
                        //同意了隐私协议
                        presenter.agree()
                        SessionManager.getInstance().resume()
                        startTimerSafely()
                    }
                    R.id.tv_dialogper_agreement -> {
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", UrlConfig.getUserAgreementUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    R.id.tv_dialogper_policy -> {
                        bundle.putString("web_title", getString(R.string.privacy_name))
                        bundle.putString("web_url", UrlConfig.getPrivacyPolicyUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                }
            }
        })
        secondDialog!!.show()
    }

    /**
     * 首次进入应用
     */
    private fun checkLoanPermission() {
        // A missing key defaults to true, so a fresh install counts as a first launch and shows
        // the consent dialog.
        val isFirst = TrayStore.getTray().getBoolean("loan_permission_flag", true)
        if (isFirst) {
            showPermissionDialog()
        } else {
            startTimerSafely()
        }
    }

    override fun finish() {
        // A dialog is dismissed and cleared only if it is showing, so its window is not left
        // attached to a finishing activity.
        if (firstDialog != null && firstDialog!!.isShowing) {
            firstDialog!!.dismiss()
            firstDialog = null
        }
        if (secondDialog != null && secondDialog!!.isShowing) {
            secondDialog!!.dismiss()
            secondDialog = null
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After detaching, the presenter no longer holds this activity; stopping the timer keeps
        // onFinish from navigating after destroy.
        presenter.detachView()
        if (countDownTimer != null) {
            countDownTimer!!.stop()
            countDownTimer = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so back cannot leave the splash screen; other keys
        // get the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }
}
