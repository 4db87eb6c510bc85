/*
 * Shows the user agreement and privacy policy prompt in a centred, full-width dialog that cannot
 * be cancelled, closed by back or dismissed by an outside tap. Both links and both buttons pass
 * their clicks to the one caller-supplied listener, which receives the clicked view to tell them
 * apart.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import com.seltalia.smartscan.R

/***
 * 说明对话框
 * */
class PowerDialog(context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {
    private val lp: WindowManager.LayoutParams = window!!.attributes

    // 用户协议
    private val tv_dialogper_agreement: TextView

    // 隐私政策
    private val tv_dialogper_policy: TextView

    // 取消
    private val btn_dialogper_back: TextView

    // 确认并继续
    private val btn_dialogper_next: TextView

    init {
        setContentView(R.layout.dialog_power)
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        // Changes made through lp take effect only once they are written back to the window here.
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back cannot close the prompt.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_dialogper_agreement = findViewById(R.id.tv_dialogper_agreement)
        tv_dialogper_policy = findViewById(R.id.tv_dialogper_policy)
        btn_dialogper_back = findViewById(R.id.btn_dialogper_back)
        btn_dialogper_next = findViewById(R.id.btn_dialogper_next)
        tv_dialogper_policy.setOnClickListener(listener)
        tv_dialogper_agreement.setOnClickListener(listener)
        btn_dialogper_back.setOnClickListener(listener)
        btn_dialogper_next.setOnClickListener(listener)
    }
}
