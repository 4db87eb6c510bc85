/*
 * Collects a whole-number line length and a unit from the user in a centered dialog that only its
 * buttons can close, then hands both to an OnLengthListener. Tapping the unit label tv_pop opens a
 * drop-down of four Chinese unit names. Choosing one writes that name into tv_pop, and submit
 * later maps the shown name to a short unit code. The arrow icon on tv_pop points up while the
 * drop-down is open and is reset to point down when it dismisses.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.DimensionUtils
import com.seltalia.smartscan.utils.ToastUtils
import com.example.zhouwei.library.CustomPopWindow

class InputLineLengthDialog(context: Context, private val listener: DialogListener) : Dialog(context, R.style.dialog) {
    private val btn_submit: TextView
    private val btn_cancel: TextView
    private val tv_pop: TextView
    private val et_input: EditText
    private val lp: WindowManager.LayoutParams
    private var mCustomPopWindow: CustomPopWindow? = null


    init {
        setContentView(R.layout.dialog_input_line_length)
        // The dialog's own window attributes are changed after setContentView, so it spans the
        // full screen width, sits centered and uses the bottom animation style.
        lp = getWindow()!!.getAttributes()
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        getWindow()!!.setAttributes(lp)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed by its buttons
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })
        listener.setDialog(this)
        btn_submit = findViewById(R.id.btn_submit)
        btn_cancel = findViewById(R.id.btn_cancel)
        tv_pop = findViewById(R.id.tv_pop)
        et_input = findViewById(R.id.et_input)


        val arrow = ContextCompat.getDrawable(context, R.mipmap.ic_pop_down)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so each arrow gets a
        // fixed 36 by 36 pixel box.
        arrow?.setBounds(0, 0, 36, 36)
        tv_pop.setCompoundDrawables(null, null, arrow, null)

        btn_cancel.setOnClickListener {
            dismiss()
        }

        tv_pop.setOnClickListener {
            showPopupWindow()
        }

        btn_submit.setOnClickListener {
            // An empty input, or one too long for an Int, shows the toast and keeps the dialog
            // open so the length can be corrected.
            val length = et_input.text.toString().toIntOrNull()
            if (length == null) {
                ToastUtils.showShortToast(MintsApplication.getContext(), "请输入长度")
                return@setOnClickListener
            }
            // The dialog closes before the callback runs, so the listener acts on an already
            // dismissed dialog.
            dismiss()
            // Defaults to metres, so any tv_pop text other than the four names, such as the
            // layout's initial text, submits "m".
            var unit = "m"
            when (tv_pop.text) {
                "毫米" -> {
                    unit = "mm"
                }
                "厘米" -> {
                    unit = "cm"
                }
                "米" -> {
                    unit = "m"
                }
                "千米" -> {
                    unit = "km"
                }
            }
            // With no listener set, the entered length is dropped silently.
            mOnLengthListener?.onLength(length, unit)
        }
    }

    /**
     * 显示弹窗
     */
    private fun showPopupWindow() {
        val arrow = ContextCompat.getDrawable(context, R.mipmap.ic_pop_up)
        arrow?.setBounds(0, 0, 36, 36)
        tv_pop.setCompoundDrawables(null, null, arrow, null)

        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_line_text, null)

        // The popup is 90 by 120 dp, converted to pixels, and opens directly under tv_pop with no
        // offset.
        mCustomPopWindow = CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(DimensionUtils.dp2px(90), DimensionUtils.dp2px(120))
                .setFocusable(false)
                .setOnDissmissListener {
                    // Runs whether the popup closes by a selection or otherwise, so the arrow
                    // always returns to its downward state.
                    val arrow = ContextCompat.getDrawable(context, R.mipmap.ic_pop_down)
                    arrow?.setBounds(0, 0, 36, 36)
                    tv_pop.setCompoundDrawables(null, null, arrow, null)
                }
                .create()
                .showAsDropDown(tv_pop, 0, 0)

        // One listener serves all four unit items and switches on the clicked view's id; an
        // unknown id leaves tv_pop unchanged.
        val listener = View.OnClickListener {
            mCustomPopWindow?.dissmiss()
            var title = ""
            when (it.id) {
                R.id.tv_mm ->
                    title = "毫米"
                R.id.tv_cm ->
                    title = "厘米"
                R.id.tv_m ->
                    title = "米"
                R.id.tv_km ->
                    title = "千米"
                else ->
                    return@OnClickListener
            }
            // This text is what submit matches, so these names must stay identical to the strings
            // in submit's when block.
            tv_pop.text = title
        }
        contentView.findViewById<View>(R.id.tv_mm).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_cm).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_m).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_km).setOnClickListener(listener)
    }


    /**
     * Stays null until setOnLengthListener is called.
     */
    private var mOnLengthListener: OnLengthListener? = null

    fun setOnLengthListener(mOnLengthListener: OnLengthListener) {
        this.mOnLengthListener = mOnLengthListener
    }

    interface OnLengthListener {
        fun onLength(length: Int, lineType: String?)
    }
}
