/*
 * Shows a centred, full-width hint dialog that neither the back key nor outside touches can close.
 * Its single button passes clicks to the DialogListener given in the constructor.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.seltalia.smartscan.R

class VideoHintDialog(context: Context, private val listener: DialogListener) : Dialog(context, R.style.dialog)
{
    private val lp: WindowManager.LayoutParams
    private val btn_dialogper_next: View

    init {
        setContentView(R.layout.dialog_video_hint)
        val window = window!!
        lp = window.attributes
        lp.gravity = Gravity.CENTER  // 设置重力
        lp.width = WindowManager.LayoutParams.MATCH_PARENT  // 设置宽度填充
        lp.windowAnimations = R.style.DialogAnimBottom
        window.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        //设置点击返回键无效
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // setDialog runs before the listener is attached to the button, so the listener already
        // holds this dialog when any click arrives.
        listener.setDialog(this)
        btn_dialogper_next = findViewById(R.id.btn_dialogper_next)
        btn_dialogper_next.setOnClickListener(listener)
    }


}
