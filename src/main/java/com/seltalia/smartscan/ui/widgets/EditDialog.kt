/*
 * Shows a centered dialog with a text field that cannot be cancelled. The cancel view goes
 * straight to the DialogListener passed in. The next view hands the field's current text to the
 * EditListener, if one has been set. setEditListener and setListenerEdit both store that
 * EditListener, and only the latter accepts null to clear it.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.seltalia.smartscan.R

class EditDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val tv_excel_edit_next: TextView
    private val tv_excel_edit_cancle: TextView
    private val et_excel_edit: EditText
    private var listenerEdit: EditListener? = null
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_edit)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Consuming the back key means only the two views' handlers, or outside code, can end the
        // dialog.
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        et_excel_edit = findViewById(R.id.et_excel_edit)
        tv_excel_edit_cancle = findViewById(R.id.tv_excel_edit_cancle)
        tv_excel_edit_next = findViewById(R.id.tv_excel_edit_next)
        tv_excel_edit_cancle.setOnClickListener(listener)
        // The EditListener is read at click time, so it can be set after construction. With none
        // set, the tap does nothing, and this class never dismisses the dialog itself.
        tv_excel_edit_next.setOnClickListener {
            if (listenerEdit != null) {
                listenerEdit!!.edit(et_excel_edit.text.toString())
            }
        }
    }

    fun getListenerEdit(): EditListener? {
        return listenerEdit
    }

    fun setEditListener(editListener: EditListener) {
        this.listenerEdit = editListener
    }

    fun setListenerEdit(listenerEdit: EditListener?) {
        this.listenerEdit = listenerEdit
    }

    /**
     * The only caller here passes the field text via toString(), so the value it receives is never
     * null even though the type allows it.
     */
    interface EditListener {
        fun edit(string: String?)
    }

}
