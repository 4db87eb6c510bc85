/*
 * A DialogListener that runs the base click handling and then dismisses the clicked dialog,
 * skipping a null one.
 */
package com.seltalia.smartscan.ui.activitys

import android.app.Dialog
import android.view.View
import com.seltalia.smartscan.ui.widgets.DialogListener

/**
 *  Purpose: 弹窗关闭
 */
class DismissDialogListener : DialogListener() {

    override fun onClick(dialog: Dialog?, view: View?) {
        super.onClick(dialog, view)
        dialog?.dismiss()
    }
}
