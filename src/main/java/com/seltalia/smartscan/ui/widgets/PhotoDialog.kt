/*
 * Shows a full-width dialog anchored to the bottom of the screen with camera, album and cancel
 * entries, and reports the chosen entry to OnChangePhotoListener as 0 or 1. Choosing camera or
 * album does not dismiss the dialog; only cancel does, and the back key is consumed.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface.OnKeyListener
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.seltalia.smartscan.R

class PhotoDialog(context: Context) : Dialog(context, R.style.dialog) {
    private var mOnChangePhotoListener: OnChangePhotoListener? = null
    private val llDialogCamera: LinearLayout
    private val llDialogAlbum: LinearLayout
    private val tvDialogCancel: TextView

    init {
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.dialog_photo)
        val dialogWindow = window
        val lp: WindowManager.LayoutParams?
        if (dialogWindow != null) {
            lp = dialogWindow.attributes // 获取对话框当前的参数值
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            lp.windowAnimations = R.style.DialogAnimBottom //添加动画
            dialogWindow.attributes = lp
        }
        //返回键不消失
        setOnKeyListener(OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

        llDialogCamera = findViewById(R.id.llDialogCamera)
        llDialogAlbum = findViewById(R.id.llDialogAlbum)
        tvDialogCancel = findViewById(R.id.tvDialogCancel)

        // 0：拍照，1：相册
        llDialogCamera.setOnClickListener {
            // With no listener set, the tap is ignored.
            if (mOnChangePhotoListener != null) mOnChangePhotoListener!!.onChangePhoto(0)
        }

        llDialogAlbum.setOnClickListener {
            if (mOnChangePhotoListener != null) mOnChangePhotoListener!!.onChangePhoto(1)
        }

        tvDialogCancel.setOnClickListener { dismiss() }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    fun setOnChangePhotoListener(onChangePhotoListener: OnChangePhotoListener): PhotoDialog {
        this.mOnChangePhotoListener = onChangePhotoListener
        return this
    }

    interface OnChangePhotoListener {
        fun onChangePhoto(photoResult: Int)
    }
}
