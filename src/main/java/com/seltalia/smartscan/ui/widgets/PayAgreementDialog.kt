package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.seltalia.smartscan.R

/**
 * Notice shown before an auto-renewing product is bought (layout dialog_agreement): "next" and
 * "quit" both go to the given listener, which decides what follows.
 */
class PayAgreementDialog(context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    init {
        setContentView(R.layout.dialog_agreement)
        // MATCH_PARENT width with centre gravity spans the dialog across the screen.
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        // Neither back nor a touch outside closes it; only the listener can dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for BACK keeps the dialog open.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Set before the clicks are wired, so the listener's onClick receives this dialog.
        listener.setDialog(this)
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener(listener)
        findViewById<View>(R.id.iv_agreement_quit).setOnClickListener(listener)
    }
}
