/*
 * Shows a centered, full-width modal dialog that neither the back key nor an outside touch can
 * cancel, and sends clicks on its back image and pay button to one listener. After a short delay a
 * repeating pulse animation runs on the pay button, and dismiss stops it.
 */
package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.seltalia.smartscan.R;

public class NewCameraDialog extends Dialog {
    private Context context;
    private WindowManager.LayoutParams lp;
    private DialogListener listener;
    private ImageView ivCameraBack;
    private FrameLayout tvDialogCameraPay;
    private YoYo.YoYoString pulse;

    public NewCameraDialog(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_people);
        lp = getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes both its down and up events, so back never
        // closes the dialog; other keys fall through to default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        ivCameraBack = findViewById(R.id.ivCameraBack);
        tvDialogCameraPay = findViewById(R.id.tvDialogCameraPay);
        // Both views share one listener, so it has to tell the clicks apart by the clicked view,
        // for example by its id.
        ivCameraBack.setOnClickListener(listener);
        tvDialogCameraPay.setOnClickListener(listener);
        // The pulse starts 300ms after construction and repeats until the dialog is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pulse = YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(YoYo.INFINITE)
                        .playOn(tvDialogCameraPay);
            }
        }, 300);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // pulse is still null if the dialog is dismissed within the first 300ms, hence the check.
        if (pulse != null) {
            pulse.stop();
        }
    }
}
