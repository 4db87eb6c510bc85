/*
 * A centred, full-width modal dialog that neither back key nor outside tap can close, showing two
 * text links and two buttons. Every click on those four views goes to the one DialogListener
 * passed in, which receives the clicked view and must tell the four apart by id. Nothing here
 * dismisses the dialog, so closing it is left to that listener.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import com.seltalia.smartscan.R

class PowerDialog2 internal constructor(context: Context, private val listener: DialogListener) :
        Dialog(context,R.style.dialog) {
    private val tv_dialogper_agreement: TextView
    private val tv_dialogper_policy: TextView
    private val btn_dialogper_back: TextView
    private val btn_dialogper_next: TextView
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_powe2)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it before the dialog sees it, while every other
        // key returns false and is handled normally.
        setOnKeyListener{ dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        tv_dialogper_agreement = findViewById(R.id.tv_dialogper_agreement)
        tv_dialogper_policy = findViewById(R.id.tv_dialogper_policy)
        btn_dialogper_back = findViewById(R.id.btn_dialogper_back)
        btn_dialogper_next = findViewById(R.id.btn_dialogper_next)

        // One shared listener for all four views, so adding a clickable view means wiring it here
        // and handling its id in the listener.
        tv_dialogper_policy.setOnClickListener(listener)
        tv_dialogper_agreement.setOnClickListener(listener)
        btn_dialogper_back.setOnClickListener(listener)
        btn_dialogper_next.setOnClickListener(listener)

    }
}
