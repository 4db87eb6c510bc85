/*
 * Bottom-anchored, full-width dialog that closes only from code: it ignores Back and outside
 * touches, hands its two clickable views to the supplied listener, and starts pulsing a label
 * shortly after it is built. The pulse handle is kept so dismiss can stop the repeating animation,
 * and setContent rewrites the text of that same label.
 */
package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.seltalia.smartscan.R;

public class BackPayDialog extends Dialog {
    private Context context;
    private WindowManager.LayoutParams lp;
    private DialogListener listener;
    private FrameLayout tv_dialog_backpay;
    private TextView iv_dialog_backpay_cancel;
    private TextView tv_vip_next;
    private YoYo.YoYoString pulse;


    public BackPayDialog(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_backpay);
        // The window attributes are edited in place and then set back, because the changes only
        // take effect through setAttributes.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.DialogAnimBottom;
        getWindow().setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Returning true consumes Back so the dialog stays open; every other key falls
                // through to default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });

        tv_dialog_backpay = findViewById(R.id.tv_dialog_backpay);
        tv_vip_next = findViewById(R.id.tv_vip_next);
        iv_dialog_backpay_cancel = findViewById(R.id.iv_dialog_backpay_cancel);

        // Only these two views get the listener; the pulsing label gets no click handler in this
        // class.
        tv_dialog_backpay.setOnClickListener(listener);
        iv_dialog_backpay_cancel.setOnClickListener(listener);

        // The pulse starts 300 ms after construction and repeats until the dialog is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pulse = YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(YoYo.INFINITE)
                        .playOn(tv_vip_next);
            }
        },300);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // pulse stays null until the delayed task has run, hence the check.
        if (pulse != null) {
            pulse.stop();
        }
    }


    public void setContent(double money) {
        // The double is appended in its default text form, so 9.9 gives "9.9元试用" and 10 gives
        // "10.0元试用".
        tv_vip_next.setText(money + "元试用");
    }
}
