/*
 * A bottom-anchored dialog that cannot be cancelled and shows trial rules, with two date lines
 * filled by setText. 200 ms after construction a four-second countdown starts, rewriting the next
 * button each second. When it ends, the button gets a new background, is enabled and pulses
 * without end. Clicks on the quit icon and the next button go to the listener. dismiss stops both
 * the timer and the pulse.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.smartscan.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.SpanUtils
import java.util.Date

class RuleAgreementDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val tv_agreement_next: TextView
    private val iv_agreement_quit: ImageView
    private val tv_rule_date1: TextView
    private val tv_rule_date2: TextView
    private val lp: WindowManager.LayoutParams
    /**
     * Public and replaced on every startTimer call. dismiss sets it to null, so a later startTimer
     * builds a fresh one.
     */
    var timer: CountDownTimerSupport? = null
    /**
     * Held only so dismiss can stop the endless pulse started in onFinish.
     */
    private var pulse: YoYo.YoYoString? = null

    init {
        setContentView(R.layout.dialog_agreement_rule)
        lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        tv_agreement_next = findViewById(R.id.tv_agreement_next)
        iv_agreement_quit = findViewById(R.id.iv_agreement_quit)
        tv_rule_date1 = findViewById(R.id.tv_rule_date1)
        tv_rule_date2 = findViewById(R.id.tv_rule_date2)

        iv_agreement_quit.setOnClickListener(listener)
        tv_agreement_next.setOnClickListener(listener)

        // The countdown starts 200 ms after construction whether or not show has been called.
        // Ticks while hidden are skipped by the isShowing checks.
        Handler().postDelayed({
            startTimer()
        }, 200)
    }

    /**
     * The timer is stopped and dropped on dismiss so no further tick touches the button of a
     * closed dialog; the button's pulse stops too.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.stop()
        timer = null
        pulse?.stop()
    }

    fun setText(remarks: String, day: Int, money: Double, title: String) {
        // The second line is the date day days from now, through DateFormatter.addDays and its
        // toString, then ":" and the remarks. For example, day = 7 gives next week's date.
        tv_rule_date2.text = DateFormatter.addDays(Date(), day).toString() + ":" + remarks
        // The first line is today's dotted date, ": ", then the money in Kotlin's Double form
        // (10.0 stays "10.0") joined with the title, coloured with main_color.
        SpanUtils.with(tv_rule_date1)
            .append(DateFormatter.formatDotDate(Date()))
            .append(": ")
            .append("$money" + "元开启$title" + "体验")
            .setForegroundColor(context.resources.getColor(R.color.main_color))
            .create()
    }

    fun startTimer() {
        // Any running countdown is stopped first, so two timers never write the same button.
        timer?.stop()
        timer = null
        // Counts 4000 ms in 1000 ms steps. Integer division in onTick truncates, so 2500 ms left
        // shows as 2.
        timer = CountDownTimerSupport(4000L, 1000L)
        timer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // Guards against ticks arriving before show or after the dialog is closed.
                if (isShowing) {
                    tv_agreement_next.text =
                        "请先阅读试用规则" + "(" + millisUntilFinished / 1000 + ")秒"
                }
            }

            // Once the countdown ends the button is enabled and restyled, with a pulse that
            // repeats until the dialog is dismissed.
            override fun onFinish() {
                if (isShowing) {
                    tv_agreement_next.text = "立即开通"
                    tv_agreement_next.setBackgroundResource(R.mipmap.bg_vip_btn)
                    tv_agreement_next.isEnabled = true
                    // Stored so dismiss can stop it, since YoYo.INFINITE never ends by itself.
                    pulse = YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(YoYo.INFINITE)
                        .playOn(tv_agreement_next)
                }
            }
        })
        timer!!.start()
    }

}
