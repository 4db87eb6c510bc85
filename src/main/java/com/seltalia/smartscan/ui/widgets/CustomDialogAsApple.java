/*
 * Centered two-button message dialog with a title, scrollable content and a divider between the
 * buttons. It ignores Back and outside touches, so it closes only through code or a click handler.
 * Each button setter checks the other button's current text to choose between one button and a
 * pair, so the order of the setLeft and setRight calls changes the layout. setRightDelay adds a
 * countdown that keeps the right button disabled until it ends.
 */
package com.seltalia.smartscan.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltalia.smartscan.R;

/**
 * Define common Dialog
 */
public class CustomDialogAsApple extends BaseDialog {

    private Context context;
    private WindowManager.LayoutParams lp;
    private DialogListener listener;
    private TextView dialog_tv_title;
    private TextView dialog_tv_content;
    private Button dialog_btn_left;
    private Button dialog_btn_right;
    private View dialog_v_line;


    public CustomDialogAsApple(Context context) {
        this(context, null);
    }

    public CustomDialogAsApple(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        // The listener gets this dialog before any click is wired, so its handler can reach the
        // dialog; with a null listener the buttons have no click handler until one is set per
        // button.
        if (listener != null) {
            listener.setDialog(this);
        }
        setContentView(R.layout.dialog_main);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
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


        dialog_tv_title = findViewById(R.id.dialog_tv_title);
        dialog_tv_content = findViewById(R.id.dialog_tv_content);
        // ScrollingMovementMethod lets long content scroll inside the text view instead of making
        // the dialog grow.
        dialog_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialog_btn_left = findViewById(R.id.dialog_btn_left);
        dialog_btn_right = findViewById(R.id.dialog_btn_right);
        dialog_v_line = findViewById(R.id.dialog_v_line);
        initListener();
    }


    private void initListener() {
        if (listener != null) {
            dialog_btn_left.setOnClickListener(listener);
            dialog_btn_right.setOnClickListener(listener);
        }
    }


    public void setContent(Spanned content) {
        dialog_tv_content.setText(content);
    }

    public void setContent(String content) {
        dialog_tv_content.setText(content);
    }


    public void setContentColor(int color) {
        // color is a color resource id resolved through the stored context, not an ARGB value.
        dialog_tv_content.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setContentGravity(int gravity) {
        dialog_tv_content.setGravity(gravity);
    }

    public void setContentSize(int size) {
        dialog_tv_content.setTextSize(size);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }


    public void setLeft(String text) {
        dialog_btn_left.setText(text);
        // While the right button has no text, only the left one shows, so calling setLeft before
        // setRight gives a single button until setRight runs and finds the left text present.
        if (TextUtils.isEmpty(dialog_btn_right.getText())) {
            dialog_btn_right.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_left.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftClickListener(DialogListener dialogListener) {
        dialog_btn_left.setOnClickListener(dialogListener);
    }

    public void setLeftColor(int color) {
        dialog_btn_left.setTextColor(ContextCompat.getColor(context, color));
    }


    public void setRight(String text) {
        dialog_btn_right.setText(text);
        // Mirror of setLeft: with empty left text the left button and divider are hidden,
        // otherwise the right button and divider are shown.
        if (TextUtils.isEmpty(dialog_btn_left.getText())) {
            dialog_btn_left.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
        }
    }

    public void setRightClickListener(DialogListener dialogListener) {
        dialog_btn_right.setOnClickListener(dialogListener);
    }

    public void setRightColor(int color) {
        dialog_btn_right.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * 设置右边需要倒数
     *
     * @param text
     * @param second
     */
    public void setRightDelay(final String text, int second) {
        dialog_btn_right.setText(text);
        // The countdown starts only when the left button already has text; otherwise the right
        // button shows the plain text and stays enabled.
        if (TextUtils.isEmpty(dialog_btn_left.getText())) {
            dialog_btn_left.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
            dialog_btn_right.setEnabled(false);
            new CountDownTimer(second * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The timer lasts second*1000 ms with a tick each second, and integer division
                    // plus one rounds the remaining time up: 2500 ms left gives 2 + 1 = 3, so the
                    // label reads "text(3)" and never shows 0.
                    String countLabel = String.valueOf((int) (millisUntilFinished / 1000 + 1));
                    dialog_btn_right
                            .setText(text + "(" + countLabel + ")");
                }


                // When the timer ends, the suffix is removed and the button can be clicked again.
                public void onFinish() {
                    dialog_btn_right.setText(text);
                    dialog_btn_right.setEnabled(true);
                }

            }.start();
        }
    }

    /**
     * Forces the single-button layout whatever the texts are, keeping only the left button.
     */
    public void setSingleBtn() {
        dialog_btn_left.setVisibility(View.VISIBLE);
        dialog_v_line.setVisibility(View.GONE);
        dialog_btn_right.setVisibility(View.GONE);
    }

    public void setTitle(String content) {
        // Setting a title always makes the title view visible.
        dialog_tv_title.setVisibility(View.VISIBLE);
        dialog_tv_title.setText(content);
    }

    public void setTitleSize(int size) {
        dialog_tv_title.setTextSize(size);
    }

}
