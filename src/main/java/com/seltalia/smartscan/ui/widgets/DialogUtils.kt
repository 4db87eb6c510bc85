/*
 * Builds and shows a CustomDialogAsApple from an activity, a spannable body and optional button
 * texts and listeners. showDialog fills both buttons, while showLeftDialog sets only the right
 * one. In both, the dialog is configured and shown first. Then its click listeners are attached,
 * and each listener's dialog field is pointed at it. The default listeners just dismiss the dialog
 * they receive.
 */
package com.seltalia.smartscan.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.text.Spannable
import android.view.Gravity
import android.view.View

import java.lang.ref.WeakReference

object DialogUtils {
    /**
     * 展示Dialog
     * @param activity Activity
     * @param content Spannable
     * @param title String
     * @param rightText String
     * @param rightAction DialogListener
     * @param leftText String
     * @param leftAction DialogListener
     * @param gravity Int
     */
    @SuppressLint("RestrictedApi")
    fun showDialog(
        activity: Activity,
        content: Spannable,
        title: String = "提示",
        rightText: String? = "确定",
        rightAction: DialogListener = object : DialogListener() {
            // Kotlin evaluates default arguments on each call, so every call gets a fresh dismiss
            // listener rather than one shared between dialogs.
            override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
            }
        },
        leftText: String? = "取消",
        leftAction: DialogListener = object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
            }
        },
        gravity: Int = Gravity.CENTER
    ) {
        val wfActivity = WeakReference(activity)
        val customDialogAsApple = CustomDialogAsApple(wfActivity.get())
        // The dialog is only configured and shown while the activity is still there and not
        // finishing.
        if (wfActivity.get() != null && !(wfActivity.get() as Activity).isFinishing) {
            customDialogAsApple.setTitle(title)
            customDialogAsApple.setContent(content)
            customDialogAsApple.setContentGravity(gravity)
            customDialogAsApple.setLeft(leftText)
            customDialogAsApple.setRight(rightText)
            customDialogAsApple.show()
            // Listeners are attached after show(). Each listener also receives a reference to the
            // dialog through its dialog field.
            customDialogAsApple.setLeftClickListener(leftAction)
            customDialogAsApple.setRightClickListener(rightAction)
            leftAction.dialog = customDialogAsApple
            rightAction.dialog = customDialogAsApple
        }
    }

    /**
     * 展示Dialog
     * @param activity Activity
     * @param content Spannable
     * @param title String
     * @param rightText String
     * @param rightAction DialogListener
     * @param gravity Int
     */
    @SuppressLint("RestrictedApi")
    fun showLeftDialog(
        activity: Activity,
        content: Spannable,
        title: String = "提示",
        rightText: String? = "确定",
        rightAction: DialogListener = object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
            }
        },
        gravity: Int = Gravity.CENTER
    ) {
        val wfActivity = WeakReference(activity)
        val customDialogAsApple = CustomDialogAsApple(wfActivity.get())
        if (wfActivity.get() != null && !(wfActivity.get() as Activity).isFinishing) {
            customDialogAsApple.setTitle(title)
            customDialogAsApple.setContent(content)
            customDialogAsApple.setContentGravity(gravity)
            // Only the right button is set here, so the left button keeps whatever state the
            // dialog starts with.
            customDialogAsApple.setRight(rightText)
            customDialogAsApple.show()
            customDialogAsApple.setRightClickListener(rightAction)
            rightAction.dialog = customDialogAsApple
        }
    }
}
