/*
 * Centered confirmation dialog that Back and outside touches cannot close. One button closes it
 * directly, and the other goes to the caller's listener, which is first given a reference to this
 * dialog.
 */
package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.seltalia.smartscan.R;

public class CancelOrderDialog extends Dialog {
    private WindowManager.LayoutParams lp;
    private DialogListener listener;
    private TextView tv_go;
    private TextView tv_cancel;


    public CancelOrderDialog(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_cancel_order);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.DialogAnimBottom;
        getWindow().setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });

        tv_go = findViewById(R.id.tv_go);
        tv_cancel = findViewById(R.id.tv_cancel);

        // Handing over the dialog before the clicks are wired lets the listener reach this dialog
        // when tv_cancel is tapped.
        listener.setDialog(this);
        tv_cancel.setOnClickListener(listener);
        // tv_go only closes the dialog and never notifies the listener.
        tv_go.setOnClickListener(view -> {
            dismiss();
        });
    }
}
