/*
 * Shows a centered dialog from the dialog_free layout that cannot be cancelled. Its only wired
 * view, the next text, passes clicks to the given DialogListener. The back key is consumed, so
 * closing the dialog is left to that listener or other code.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView

import com.seltalia.smartscan.R

class FreeDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val tv_agreement_next: TextView
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_free)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        tv_agreement_next = findViewById(R.id.tv_agreement_next)
        tv_agreement_next.setOnClickListener(listener)
    }
}
