/*
 * Shows a purchase confirmation for one VIP plan with a countdown, in a centred full-width dialog
 * that neither back nor an outside tap can close. The init block binds the views and routes both
 * buttons to the caller's listener. It then fills the texts from the plan and starts the countdown
 * from getShowTime, and dismiss cancels the countdown.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.VipBean
import device.TabState

class PayYesDialog(
    private val context: Context,
    vipBean: VipBean.ListBean,
    private val listener: DialogListener
) : Dialog(context, R.style.dialog) {
    /**
     * The window attributes are edited in init and then written back through window.attributes,
     * which is what makes the changes take effect.
     */
    private val lp: WindowManager.LayoutParams = window!!.attributes

    // 倒计时提示
    private val tv_pay_yes_time: TextView
    private val tv_pay_yes_cancle: TextView
    private val tv_pay_yes_next: TextView

    // 优惠信息
    private val tv_pay_yes_title: TextView
    private val tv_pay_yes_money: TextView

    // 优惠前价格
    private val tv_pay_yes_moneynext: TextView

    // 优惠前布局
    private val rl_pay_yes_moneyroot: RelativeLayout

    // 优惠文本
    private val tv_pay_yes_preferential: TextView

    private var milliCountDownTimer: MilliCountDownTimer? = null


    init {
        setContentView(R.layout.dialog_payyes)
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back does nothing while the dialog is
        // showing.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_pay_yes_time = findViewById(R.id.tv_pay_yes_time)
        tv_pay_yes_cancle = findViewById(R.id.tv_pay_yes_cancle)
        tv_pay_yes_next = findViewById(R.id.tv_pay_yes_next)
        tv_pay_yes_title = findViewById(R.id.tv_pay_yes_title)
        tv_pay_yes_money = findViewById(R.id.tv_pay_yes_money)
        tv_pay_yes_moneynext = findViewById(R.id.tv_pay_yes_moneynext)
        rl_pay_yes_moneyroot = findViewById(R.id.rl_pay_yes_moneyroot)
        tv_pay_yes_preferential = findViewById(R.id.tv_pay_yes_preferential)
        tv_pay_yes_cancle.setOnClickListener(listener)
        tv_pay_yes_next.setOnClickListener(listener)

        // Trial 0 is the paid plan: it shows the price, a fixed 300 discount and a pre-discount
        // price of price plus 300, so price 98.0 shows ¥398.0.
        if (vipBean.getTrial() == 0) {
            tv_pay_yes_next.setText("立即开通")
            tv_pay_yes_title.setText("当前优惠价")
            tv_pay_yes_money.setText("¥" + vipBean.getPrice())
            tv_pay_yes_preferential.setVisibility(View.VISIBLE)
            tv_pay_yes_preferential.setText("优惠 ¥ " + 300)
            rl_pay_yes_moneyroot.setVisibility(View.VISIBLE)
            tv_pay_yes_moneynext.setText("¥" + (vipBean.getPrice() + 300))
        } else {
            // Any other trial value is a trial offer, free only when the price is exactly 0.0, and
            // the discount rows are hidden.
            val trialPay = vipBean.getPrice() == 0.0
            if (trialPay) {
                tv_pay_yes_next.setText("免费试用")
                tv_pay_yes_title.setText("免费试用！真实有效！")
            } else {
                tv_pay_yes_next.setText(vipBean.getPrice().toString() + "元试用")
                tv_pay_yes_title.setText("只需" + vipBean.getPrice() + "元！真实有效！")
            }
            tv_pay_yes_money.setText(vipBean.getTitle())
            tv_pay_yes_preferential.setVisibility(View.GONE)
            rl_pay_yes_moneyroot.setVisibility(View.GONE)
        }
        // The countdown starts as soon as the dialog is constructed, before it is shown.
        milliCountDownTimer = MilliCountDownTimer(getShowTime(), tv_pay_yes_time)
        milliCountDownTimer!!.start()
    }

    /**
     * The timer is cancelled and dropped when the dialog is dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        if (null != milliCountDownTimer) {
            milliCountDownTimer!!.cancel()
        }
        milliCountDownTimer = null
    }

    // 时间显示
    fun getShowTime(): Long {
        // Counts down within a one-hour window that starts at TabState.lastTime, with elapsed
        // minutes truncated; 25.5 minutes elapsed gives 35 minutes, or 2,100,000 ms. Once an hour
        // has passed, the window restarts at now and 59 minutes are returned.
        val now = System.currentTimeMillis()
        val elapsed = now - TabState.lastTime
        var minutesLeft = 0L
        if (elapsed / 1000 / 60 < 60) {
            minutesLeft = 60 - elapsed / 1000 / 60
        } else {
            TabState.lastTime = now
            minutesLeft = 59
        }
        return minutesLeft * 60 * 1000
    }
}
