/*
 * Runs the SMS-code phone login screen, which doubles as a phone-binding screen when started with
 * type "vip". readArguments stores that type, and initViews then sets the matching title, button
 * text and back behaviour, pre-fills the stored mobile number and binds the clicks. Sending a code
 * starts a 60-second countdown on the send button and asks LoginPresenter for an SMS. Logging in
 * checks the number, the code and the agreement box, may request the phone-state permission, and
 * then calls the presenter. The presenter reports back through onLoginSuccess, and the view is
 * detached in onDestroy.
 */
package com.seltalia.smartscan.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.ClearEditText
import com.seltalia.smartscan.ui.widgets.CustomDialogAsApple
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.utils.KeyboardUtils
import com.seltalia.smartscan.utils.Logger
import com.seltalia.smartscan.utils.SpanUtils
import com.seltalia.smartscan.utils.ToastUtils
import com.tbruyelle.rxpermissions.RxPermissions
import app.presenter.LoginPresenter
import device.UrlConfig
import app.session.ActivityStack
import app.session.UserManager
import app.view.LoginView

class MobileLoginActivity : BaseActivity(), LoginView, View.OnClickListener {

    companion object {
        /**
         * Bundle key that readArguments reads into type; "vip" switches the screen to phone
         * binding.
         */
        val TYPE = "type"
    }

    private val loginPresenter by lazy {
        LoginPresenter()
    }

    /**
     * Holds views found by findViewCached, keyed by view id; ids whose lookup returned null are
     * never stored.
     */
    var viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Pending tick posted on the send-code view; startCountdown replaces it on each call.
     */
    var countdownTask: Runnable? = null
    /**
     * Seconds left before a new code may be requested; 0 once the countdown is over.
     */
    var countdown = 0
    /**
     * Mirrors the agreement checkbox through its change listener; login is refused while false.
     */
    private var agreed: Boolean = false
    private var type: String = ""
    /**
     * Number read from UserManager in initAgreementText and only used to pre-fill the input.
     */
    private var mobile: String? = null

    override fun initViews() {
        loginPresenter.attachView(this)
        initAgreementText()
        bindClickListeners()
    }


    /**
     * Skips all UI work if the activity is already finishing, then waits one second on the main
     * looper before opening MainActivity and finishing this screen.
     */
    override fun onLoginSuccess() {
        if (isFinishing) {
            return
        }
        showToast("登录成功")
        hideLoading()
        Handler(Looper.getMainLooper()).postDelayed({
            startActivityAndFinish(MainActivity::class.java)
        }, 1000)
    }

    override fun enableSwipeBack(): Boolean = true

    // Looks up a view by id and caches it for later calls.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    /**
     * The exit animation is set after super.finish so this screen slides out with push_bottom_out
     * instead of the default transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }

    /**
     * Disables the send button and relabels it with the remaining seconds, then reposts the same
     * Runnable every second: 60 is shown at once, 59 after one second, and after 60 seconds the
     * label resets and the button is enabled again. Because the button stays disabled meanwhile, a
     * second countdown cannot start from a tap.
     */
    fun startCountdown() {
        countdown = 60
        val sendCodeView = findViewCached<TextView>(R.id.tvLoginSendcode)
        if (sendCodeView != null) {
            sendCodeView.isEnabled = false
            sendCodeView.text = "（${countdown}）重新获取"

            countdownTask = object : Runnable {
                override fun run() {
                    countdown--
                    Logger.log("login", "login num:$countdown")
                    if (countdown == 0) {
                        sendCodeView.text = "重新获取"
                        sendCodeView.isEnabled = true
                    } else {
                        sendCodeView.text = "（${countdown}）重新获取"
                        sendCodeView.postDelayed(this, 1000)
                    }
                }
            }
            sendCodeView.postDelayed(countdownTask, 1000)
        }
    }


    /**
     * Taps that ClickUtils.isFastClick flags for the same view id are dropped before any branch
     * runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.tvLoginSendcode -> {
                var mobile = findViewCached<EditText>(R.id.etLoginMobile)!!.text.toString().trim()
                // The length check counts the raw trimmed text, spaces included, so "138 0000
                // 0000" (13 characters) passes; spaces are removed only after the check.
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the SMS request, so it runs even if sending the code
                // fails.
                startCountdown()
                mobile = mobile.replace(Regex(" "), "")
                loginPresenter.sendSmsCode(mobile)
            }
            R.id.tvLoginNext -> {
                //登录
                var mobile = findViewCached<EditText>(R.id.etLoginMobile)!!.text.toString().trim()
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                val smsCode = findViewCached<EditText>(R.id.etLoginCode)!!.text.toString().trim()
                if (smsCode.length < 4) {
                    showToast("请输入验证码")
                    return
                }

                // Login without the box ticked shows a toast, then shakes the checkbox row after
                // 200 ms for 500 ms, repeated twice.
                if (!agreed) {
                    ToastUtils.showShortToast(this, "请勾选同意后再进行登录")
                    findViewCached<LinearLayout>(R.id.llMobileloginCheck)!!.postDelayed({
                        YoYo.with(Techniques.Shake).duration(500).repeat(2)
                            .playOn(findViewCached(R.id.llMobileloginCheck))
                    }, 200)
                    return
                }
                if (UserManager.getInstance().shouldRequestPhonePermission()) {
                    // The permission result is ignored: login runs whether the permission is
                    // granted or denied.
                    RxPermissions(this).request(
                        android.Manifest.permission.READ_PHONE_STATE
                    ).subscribe { _ ->

                        mobile = mobile.replace(Regex(" "), "")
                        loginPresenter.login(mobile, smsCode)
                    }

                } else {
                    mobile = mobile.replace(Regex(" "), "")
                    loginPresenter.login(mobile, smsCode)

                }

            }
            R.id.iv_left_icon -> {
                // In "vip" mode the back icon shows the binding prompt instead of closing the
                // screen.
                if (TextUtils.equals(type, "vip")) {
                    showBindPhoneDialog()
                } else {
                    finish()
                }

            }
        }
    }

    /**
     * Builds a two-button prompt. Both buttons dismiss it first. The left button also opens
     * MainActivity and, if ActivityStack holds a MainActivity instance, calls showMyTab on it. The
     * right button does nothing further.
     */
    private fun showBindPhoneDialog() {
        val dialog = CustomDialogAsApple(
            this.getContext(),
            object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {

                    dialog?.dismiss()
                    when (v?.id) {
                        R.id.dialog_btn_left -> {
                            openActivity(MainActivity::class.java)
                            val activity = ActivityStack.getInstance().getActivity(MainActivity::class.java)
                            if (activity != null && activity is MainActivity) {
                                activity.showMyTab()
                            }
                        }
                        R.id.dialog_btn_right -> {
                        }
                    }

                }
            }
        )
        dialog.setTitle("温馨提示")
        dialog.setContent("为了保障您的账号安全，我们需要您绑定手机号，帮助您更好的使用我们的产品")
        dialog.setLeft("关闭")
        dialog.setRight("去绑定")
        dialog.setLeftColor(R.color.graygai)
        dialog.setRightColor(R.color.main_color)
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here keeps the presenter from calling back into a destroyed view.
        loginPresenter.detachView()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    private fun bindClickListeners() {
        findViewCached<ImageView>(R.id.iv_left_icon)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.tvLoginSendcode)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.tvLoginNext)!!.setOnClickListener(this)
        // The checkbox writes agreed directly, so login reads the box state at tap time.
        findViewCached<CheckBox>(R.id.mobileloginCheck)!!
            .setOnCheckedChangeListener { _, isChecked -> agreed = isChecked }
    }

    /**
     * Depends on type already being set by readArguments, since it picks the title and button text
     * from it.
     */
    private fun initAgreementText() {
        if (TextUtils.equals(type, "vip")) {
            findViewCached<TextView>(R.id.tv_title)!!.text = "绑定手机号"
            findViewCached<TextView>(R.id.tvLoginNext)!!.text = "立即绑定"
        } else {
            findViewCached<TextView>(R.id.tv_title)!!.text = "手机号登录"
            findViewCached<TextView>(R.id.tvLoginNext)!!.text = "立即登录"
        }
        findViewCached<ImageView>(R.id.iv_left_icon)!!.visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.iv_left_icon)!!.setImageResource(R.mipmap.ic_arrow_back)
        KeyboardUtils.setup(findViewCached<ClearEditText>(R.id.etLoginMobile)!!)
        // Pre-fills the input only when UserManager returns a non-empty number, and places the
        // cursor after it.
        mobile = UserManager.getInstance().getMobile()

        if (!TextUtils.isEmpty(mobile)) {
            findViewCached<ClearEditText>(R.id.etLoginMobile)!!.setText(mobile)
            findViewCached<EditText>(R.id.etLoginMobile)!!.setSelection(mobile!!.length + 2)
        }
        //设置协议文本内容
        SpanUtils.with(findViewCached<TextView>(R.id.tvMobileAgreement))
            .append("已阅读并同意")
            .append("《用户注册协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("web_title", getString(R.string.register_name))
                    bundle.putString("web_url", UrlConfig.getUserAgreementUrl())
                    openActivity(WebActivity::class.java, bundle)
                }

                // Colours the link and removes the default underline that ClickableSpan would
                // draw.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("、")
            .append("《用户隐私协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("web_title", getString(R.string.privacy_name))
                    bundle.putString("web_url", UrlConfig.getPrivacyPolicyUrl())
                    openActivity(WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("与您的利益切身相关。请您注册前务必仔细阅读!")
            .create()
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // With no arguments, type stays "" and the screen acts as a normal login.
        if (null != arguments) {
            type = arguments.getString(TYPE, "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode =
        BaseAppCompatActivity.TransitionMode.BOTTOM


}
