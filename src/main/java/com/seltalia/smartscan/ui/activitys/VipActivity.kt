/*
 * Shows a grid of purchasable products and lets the user pick one and a pay channel. The buy
 * action goes through optional agreement dialogs and ends in VipPresenter.createOrder. The
 * presenter answers through onVipListLoaded and onPayParamsReceived; the second routes the
 * returned params either to payByWxSdk for "WEIXIN" or to startWxPay, which opens a URL for signed
 * params or runs PayHelper with PayApi. Shared state is vipList, the adapter's selectedPosition,
 * payChannel and agreementChecked. vipAdapter is lateinit and is only assigned when a non-empty
 * list arrives, so the buy and leave paths check vipList before reading the selection.
 */
package com.seltalia.smartscan.ui.activitys

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.GridLayoutManager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.smartscan.R
import app.adapter.VipAdapter
import app.presenter.VipPresenter
import alipay.PayApi
import alipay.PayParams
import payment.PayHelper
import device.UrlConfig
import callback.PayCallback
import wxpay.WxApi
import wxpay.WxPayReq
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.mvp.model.VipBean
import com.seltalia.smartscan.mvp.model.WxPayParamBean
import app.session.UserManager
import app.view.VipView
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.CustomDialogAgreement
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.ui.widgets.PayAgreementDialog
import com.seltalia.smartscan.ui.widgets.PayYesDialog
import com.seltalia.smartscan.ui.widgets.RuleAgreementDialog

import kotlinx.android.synthetic.main.activity_vip.*

class VipActivity : BaseActivity(), VipView, View.OnClickListener, VipAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    // Kept in a field so the dialog's own listener can dismiss it; the same pattern holds for the
    // other dialog fields.
    private var payYesDialog: PayYesDialog? = null
    private var ruleAgreementDialog: RuleAgreementDialog? = null
    private lateinit var vipAdapter: VipAdapter
    // Stays null until onVipListLoaded receives a non-empty list; purchase paths read
    // vipList[vipAdapter.selectedPosition] and show the "产品未配置" toast when it is null or empty.
    private var vipList: List<VipBean.ListBean>? = null
    // Read from "IS_GUIDE" in readArguments; when true, leaving this screen opens MainActivity
    // instead of only finishing.
    private var isGuide = false
    private var shimmerTextAnimator: YoYo.YoYoString? = null
    private var shimmerBottomAnimator: YoYo.YoYoString? = null
    // Mirrors the checkbox through onCheckedChanged; onVipListLoaded then sets the box from
    // data.isNeedClick, which fires the listener and overwrites this starting value.
    private var agreementChecked = true
    // Holds the UI values "ALIPAY" or "WEIXIN_PAY", while createOrder takes "ALIPAY" or "WEIXIN",
    // so each purchase path translates; any other value here creates no order.
    private var payChannel = "ALIPAY"
    private var payAgreementDialog: PayAgreementDialog? = null

    private val vipPresenter: VipPresenter by lazy { VipPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initViews() {
        tv_title!!.text = "支付中心"
        iv_left_icon!!.visibility = View.VISIBLE
        iv_left_icon!!.setImageResource(R.mipmap.ic_arrow_back)
        // The view is attached before loading so the presenter's results can reach it; a non-empty
        // tokenId picks the logged-in request, otherwise the guest request.
        vipPresenter.attachView(this)
        if (!TextUtils.isEmpty(UserManager.getInstance().tokenId)) {
            vipPresenter.loadVipList(isAlipayInstalled)
        } else {
            vipPresenter.loadVipListAsGuest(isAlipayInstalled)
        }

        initListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    // The isFinishing guard drops results that arrive after the user has left.
    override fun onVipListLoaded(data: VipBean) {
        if (isFinishing) {
            return
        }
        if (data.list != null && data.list.size > 0) {
            vipList = data.list
            if (vipList != null && vipList!!.size > 0) {
                // The adapter preselects a product; the texts and pay options follow that one.
                setupRecyclerView()
                val listBean = vipList!![vipAdapter.selectedPosition]
                updatePayOptions(listBean!!)
                // The server flag decides the starting checkbox state; for example, isNeedClick
                // false leaves agreementChecked false, so a buy tap opens the agreement dialog
                // first.
                if (data.isNeedClick) {
                    cbVipAgreement!!.isChecked = true
                } else {
                    cbVipAgreement!!.isChecked = false
                }
            }
        }
    }

    private fun initListeners() {
        // After a 200 ms delay each banner starts a looping pulse; the null checks skip views
        // absent from the layout.
        if (shimmer_text != null) {
            shimmer_text!!.postDelayed({ startTextShimmer(this@VipActivity) }, 200L)
        }
        if (shimmer_bottom != null) {
            shimmer_bottom!!.postDelayed({ startBottomShimmer(this@VipActivity) }, 200L)
        }
        iv_left_icon!!.setOnClickListener(this)
        tvVipPay!!.setOnClickListener(this)
        tvVipBottom!!.setOnClickListener(this)
        tvVipAgreement!!.setOnClickListener(this)
        ll_vip_alipay!!.setOnClickListener(this)
        ll_vip_wx!!.setOnClickListener(this)
        cbVipAgreement!!.setOnCheckedChangeListener(this)
    }

    // repeat(-1) loops the 700 ms pulse without end; the handle is stored so onDestroy can stop
    // it.
    private fun startTextShimmer(vipActivity: VipActivity) {
        vipActivity.shimmerTextAnimator = YoYo.with(Techniques.Pulse).duration(700)
            .repeat(-1)
            .playOn(vipActivity.findViewById(R.id.shimmer_text))

    }
    private fun startBottomShimmer(vipActivity: VipActivity) {
        vipActivity.shimmerBottomAnimator = YoYo.with(Techniques.Pulse).duration(700)
            .repeat(-1)
            .playOn(vipActivity.findViewById(R.id.shimmer_bottom))

    }

    private fun setupRecyclerView() {
        if (vipList != null && vipList!!.size > 0) {
            // Products are laid out three per row.
            val gridLayoutManager = GridLayoutManager(this, 3)
            rvVip!!.layoutManager = gridLayoutManager
            // A new adapter is built on every list load; its selectedPosition is the single source
            // for which product is bought.
            vipAdapter = VipAdapter(vipList!!)
            rvVip!!.adapter = vipAdapter
            vipAdapter.setItemClickListener(this)
        }
    }

    // Final step of the renewal chain, reached from PayAgreementDialog; its next button creates
    // the order for the translated payChannel.
    private fun showRuleAgreementDialog() {
        if (vipList != null && vipList!!.size > 0) {
            // The product is captured when the dialog opens, so the order uses the selection at
            // that moment.
            val vipBean = vipList!![vipAdapter.selectedPosition]
            ruleAgreementDialog = RuleAgreementDialog(context, object : DialogListener() {
                override fun onClick(v: View) {
                    // Any button dismisses the dialog; only tv_agreement_next goes on to create an
                    // order.
                    if (!isFinishing && ruleAgreementDialog != null && ruleAgreementDialog!!.isShowing) {
                        ruleAgreementDialog!!.dismiss()
                    }
                    if (v.id == R.id.tv_agreement_next) {
                        if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                            vipPresenter.createOrder("WEIXIN", vipBean.pid, isAlipayInstalled)
                        } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                            vipPresenter.createOrder("ALIPAY", vipBean.pid, isAlipayInstalled)
                        }
                    }
                }
            })
            ruleAgreementDialog!!.setText(vipBean.remarks, vipBean.trialFirstDay, vipBean.price, vipBean.title)
            ruleAgreementDialog!!.show()
        } else {
            showToast("产品未配置")
        }

    }

    // On success, users who are not logged in go to MobileLoginActivity with TYPE "vip", and
    // logged-in users go to MainActivity; a false result does nothing here.
    override fun onPayResult(success: Boolean) {
        if (isFinishing) {
            return
        }
        if (success) {
            showToast("支付成功")
            if (!UserManager.getInstance().isLogin) {
                val bundle = Bundle()
                bundle.putString(MobileLoginActivity.TYPE, "vip")
                openActivity(MobileLoginActivity::class.java, bundle)
            } else {
                openActivity(MainActivity::class.java)
            }
        }
    }

    override fun onItemClick(position: Int) {
        // A full refresh lets the old cell drop its highlight and the new one gain it.
        vipAdapter.selectedPosition = position
        vipAdapter.notifyDataSetChanged()
        if (vipList != null && vipList!!.size > 0) {
            updatePayOptions(vipList!![position])
        }
    }

    // payChannel is forced only when a product offers a single channel; with both offered the
    // user's current choice and icons stay. Example: isAlipay false and isWeixin true hides the
    // alipay row and sets "WEIXIN_PAY".
    private fun updatePayOptions(vipBean: VipBean.ListBean) {
        if (vipBean.isAlipay && vipBean.isWeixin) {
            ll_vip_alipay!!.visibility = View.VISIBLE
            ll_vip_wx!!.visibility = View.VISIBLE
        } else if (vipBean.isAlipay && !vipBean.isWeixin) {
            ll_vip_alipay!!.visibility = View.VISIBLE
            ll_vip_wx!!.visibility = View.GONE
            payChannel = "ALIPAY"
            iv_vip_alipay!!.setImageResource(R.mipmap.ic_vip_enable_blue)
            iv_vip_wx!!.setImageResource(R.mipmap.ic_vip_none)
        } else if (!vipBean.isAlipay && vipBean.isWeixin) {
            ll_vip_alipay!!.visibility = View.GONE
            ll_vip_wx!!.visibility = View.VISIBLE
            payChannel = "WEIXIN_PAY"
            iv_vip_wx!!.setImageResource(R.mipmap.ic_vip_enable)
            iv_vip_alipay!!.setImageResource(R.mipmap.ic_vip_none)
        }
        // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift between
        // products.
        if (!TextUtils.isEmpty(vipBean.remarks)) {
            tv_vip_hint!!.text = vipBean.remarks
            tv_vip_hint!!.visibility = View.VISIBLE
        } else {
            tv_vip_hint!!.visibility = View.INVISIBLE
        }
        // A non-empty buttonText also switches the caption to the auto-renewal wording; otherwise
        // both buttons get the default text with the membership wording.
        if (!TextUtils.isEmpty(vipBean.buttonText)) {
            tvVipPay!!.text = vipBean.buttonText
            tvVipBottom!!.text = vipBean.buttonText
            tvVipAgreement!!.text = "点击购买即表示您同意《自动续费协议》"
        } else {
            tvVipPay!!.text = "立即开通"
            tvVipBottom!!.text = "立即开通"
            tvVipAgreement!!.text = "点击购买即表示您同意《会员付费协议》"
        }
    }

    // When params.isSign is true, params.params is opened as a URL and nothing more happens; an
    // exception while reading it is logged and the code falls through to PayHelper.
    fun startWxPay(wxParanBean: WxPayParamBean) {
        try {
            if (wxParanBean.params.isSign) {
                openUrl(wxParanBean.params.params)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val payApi = PayApi()
        val payParams = PayParams()
        payParams.params = wxParanBean.params.params
        PayHelper.pay(payApi, this@VipActivity, payParams, object : PayCallback {
            override fun onSuccess() {
                // The local VIP flag is set before the presenter is told of the finished payment
                // for this tid.
                UserManager.getInstance().isVip = true
                vipPresenter.onPayFinished("${wxParanBean.tid}", true)
            }

            override fun onError(code: Int, e: String) {
                // The presenter receives only the code; the message is shown as a toast when it is
                // non-empty.
                vipPresenter.onPayFailed(code)
                if (!TextUtils.isEmpty(e)) {
                    showToast(e)
                }
            }

            // Cancelling reports the same tid as finished with false.
            override fun cancel() {
                vipPresenter.onPayFinished("${wxParanBean.tid}", false)
            }
        })
    }

    // Any channel other than "WEIXIN" takes the startWxPay path; null params show a maintenance
    // toast for that channel instead of paying.
    override fun onPayParamsReceived(payChannel: String, paramsBean: WxPayParamBean) {
        if (isFinishing) {
            return
        }
        if (TextUtils.equals(payChannel, "WEIXIN")) {
            if (paramsBean.params != null) {
                payByWxSdk(paramsBean)
            } else {
                showToast("微信支付维护中")
            }
        } else {
            if (paramsBean.params != null) {
                startWxPay(paramsBean)
            } else {
                showToast("支付宝支付维护中")
            }
        }
    }

    // Starts an ACTION_VIEW intent for the given string, so whichever app handles that URI scheme
    // opens it.
    fun openUrl(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(url)
        intent.data = content_url
        startActivity(intent)
    }

    // Recomputed on every read by resolving an ACTION_VIEW intent for the "alipays" scheme; it is
    // true only when some activity handles it, and any exception yields false. Every load and
    // createOrder call passes it.
    val isAlipayInstalled: Boolean
        get() {
            try {
                val uri = Uri.parse("alipays://platformapi/startApp")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val componentName = intent.resolveActivity(context.packageManager)
                return componentName != null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    // Shown when buy is tapped with the box unchecked; title and content read "自动续费协议" for
    // isShowCycTips products, otherwise "会员付费协议".
    private fun showAgreementDialog(vipBean: VipBean.ListBean) {
        var agreementStr = "会员付费协议"
        if (vipBean.isShowCycTips) {
            agreementStr = "自动续费协议"
        }
        val mDialog = CustomDialogAgreement(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                // Every button closes the dialog; only the right button ticks the box and
                // continues with the product selected at tap time.
                dialog?.dismiss()
                if (v?.id == R.id.dialog_btn_right) {
                    cbVipAgreement!!.isChecked = true
                    if (vipList != null && vipList!!.size > 0) {
                        val vipBean = vipList!![vipAdapter.selectedPosition]
                        if (vipBean.isShowCycTips) {
                            showPayAgreementDialog()
                            return
                        } else {
                            if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                vipPresenter.createOrder("WEIXIN", vipBean.pid, isAlipayInstalled)
                            } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                vipPresenter.createOrder("ALIPAY", vipBean.pid, isAlipayInstalled)
                            }
                        }
                    } else {
                        showToast("产品未配置")
                    }

                }
            }
        })
        mDialog.setTitle(agreementStr)
        mDialog.setContent(agreementStr)
        mDialog.setLeft("不同意")
        mDialog.setLeftColor(R.color.gray)
        mDialog.setRight("同意")
        mDialog.setRightColor(R.color.main_color)
        mDialog.show()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        agreementChecked = isChecked
    }

    // isFastClick, keyed by view id, drops rapid repeat taps.
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            // Manual channel choice swaps the two icons; the selected alipay icon differs from the
            // selected wx one.
            R.id.ll_vip_alipay -> {
                payChannel = "ALIPAY"
                iv_vip_alipay!!.setImageResource(R.mipmap.ic_vip_enable_blue)
                iv_vip_wx!!.setImageResource(R.mipmap.ic_vip_none)
            }
            R.id.ll_vip_wx -> {
                payChannel = "WEIXIN_PAY"
                iv_vip_wx!!.setImageResource(R.mipmap.ic_vip_enable)
                iv_vip_alipay!!.setImageResource(R.mipmap.ic_vip_none)
            }
            // Opens WebActivity with the members title and URL from UrlConfig.
            R.id.tvVipAgreement -> {
                val bundleV = Bundle()
                bundleV.putString("web_title", getString(R.string.members_name))
                bundleV.putString("web_url", UrlConfig.getMembersUrl())
                openActivity(WebActivity::class.java, bundleV)
            }
            // Both buy buttons share this flow: an unchecked box leads to showAgreementDialog, a
            // checked box with isShowCycTips leads to PayAgreementDialog, and otherwise an order
            // is created at once.
            R.id.tvVipPay, R.id.tvVipBottom -> {
                if (vipList != null && vipList!!.size > 0) {
                    val vipBean = vipList!!.get(vipAdapter.selectedPosition)
                    if (agreementChecked) {
                        if (vipBean.isShowCycTips) {
                            showPayAgreementDialog()
                            return
                        }

                        if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                            vipPresenter.createOrder("WEIXIN", vipBean.pid, isAlipayInstalled)
                        } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                            vipPresenter.createOrder("ALIPAY", vipBean.pid, isAlipayInstalled)
                        }

                    } else {
                        showAgreementDialog(vipBean)
                    }

                } else {
                    showToast("产品未配置")
                }
            }

            // A non-VIP user with loaded products sees the retention dialog instead of leaving;
            // onKeyDown repeats this logic for the back key.
            R.id.iv_left_icon -> {
                if (!UserManager.getInstance().isVip) {
                    if (vipList != null && vipList!!.size > 0) {
                        showPayYesDialog(vipList!![vipAdapter.selectedPosition])
                        return
                    }
                }
                if (isGuide) {
                    openActivity(MainActivity::class.java)
                } else {
                    finish()
                }
            }
        }
    }

    // Retention dialog: cancel leaves the screen as isGuide dictates, and next ticks the box and
    // orders the selected product with no agreement dialogs.
    private fun showPayYesDialog(vipBean: VipBean.ListBean) {
        payYesDialog = PayYesDialog(context, vipBean, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payYesDialog != null && payYesDialog!!.isShowing) {
                    payYesDialog!!.dismiss()
                }
                when (v.id) {
                    R.id.tv_pay_yes_cancle -> if (isGuide) {
                        openActivity(MainActivity::class.java)
                    } else {
                        finish()
                    }
                    R.id.tv_pay_yes_next -> {
                        // Ticking the box fires onCheckedChanged, so agreementChecked becomes true
                        // as well.
                        cbVipAgreement!!.isChecked = true
                        if (vipList != null && vipList!!.size > 0) {
                            val vipBean = vipList!![vipAdapter.selectedPosition]
                            if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                vipPresenter.createOrder("WEIXIN", vipBean.pid, isAlipayInstalled)
                            } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                vipPresenter.createOrder("ALIPAY", vipBean.pid, isAlipayInstalled)
                            }
                        } else {
                            showToast("产品未配置")
                        }
                    }
                }
            }
        })
        payYesDialog?.show()
    }

    // Returning true consumes the back key so the default back handling never runs; other keys go
    // to the superclass.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!UserManager.getInstance().isVip) {
                if (vipList != null && vipList!!.size > 0) {
                    showPayYesDialog(vipList!![vipAdapter.selectedPosition])
                    return true
                }
            }
            if (isGuide) {
                openActivity(MainActivity::class.java)
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Stops the endless pulses and detaches the presenter so late results are not delivered to
    // this activity.
    override fun onDestroy() {
        super.onDestroy()
        shimmerTextAnimator?.stop()
        shimmerBottomAnimator?.stop()
        vipPresenter.detachView()
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        if (bundle != null) {
            isGuide = bundle.getBoolean("IS_GUIDE", false)
        }
    }

    // First step of the renewal chain; tv_agreement_next opens RuleAgreementDialog, and any other
    // button only dismisses.
    private fun showPayAgreementDialog() {
        payAgreementDialog = PayAgreementDialog(context, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payAgreementDialog != null && payAgreementDialog!!.isShowing) {
                    payAgreementDialog!!.dismiss()
                }
                when (v.id) {
                    R.id.tv_agreement_next -> {
                        showRuleAgreementDialog()
                    }
                }
            }
        })
        payAgreementDialog?.show()
    }

    /**
     * 调微信SDK支付
     */
    fun payByWxSdk(wxParanBean: WxPayParamBean) {
        // Copies the server's prepay fields into a WxPayReq, mapping noncestr to nonceStr, and
        // hands it to PayHelper with the WxApi instance.
        val wxService = WxApi.getInstance()
        val params = wxParanBean.params
        val req = WxPayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            partnerid = params.partnerid
            prepayid = params.prepayid
            packageX = params.packageX
            nonceStr = params.noncestr
            timestamp = params.timestamp
            sign = params.sign
        }
        PayHelper.pay(wxService, this, req, object : PayCallback {
            override fun onSuccess() {
                UserManager.getInstance().isVip = true
                vipPresenter.onPayFinished("${wxParanBean.tid}", true)
            }

            // Error and cancel both report the tid with false; this path calls neither onPayFailed
            // nor showToast.
            override fun onError(errorCode: Int, errorMsg: String?) {
                vipPresenter.onPayFinished("${wxParanBean.tid}", false)
            }

            override fun cancel() {
                vipPresenter.onPayFinished("${wxParanBean.tid}", false)
            }
        })
    }

}
