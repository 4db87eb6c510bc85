/*
 * Shows a full-width payment dialog that cannot be cancelled, where the user picks one of two
 * payment channels and then taps pay. Tapping either channel row calls setAlipay or setWx, which
 * record the channel string and swap the selected and unselected icons. Pay and cancel clicks go
 * to the caller's listener, which can read the choice through getPayChannel.
 */
package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltalia.smartscan.R;

/**
 * 支付弹窗
 */
public class PayDialog extends Dialog {
    private Context context;
    private WindowManager.LayoutParams lp;
    private DialogListener listener;
    private TextView tv_dialogpay_pay;
    /**
     * Defaults to the first channel. The constructor does not call setAlipay, so the icons shown
     * at the start come from the layout.
     */
    private String payChannel="alipay";
    private ImageView iv_dialogpay_cancel,iv_dialogpay_alipay,iv_dialogpay_wx;

    public PayDialog(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_pay);
        lp = getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        // The window animation style applies to showing and hiding this dialog window.
        lp.windowAnimations = R.style.DialogAnimBottom;
        getWindow().setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Back key presses are swallowed, so the dialog can only be closed from code, for example
        // from the listener.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        tv_dialogpay_pay=findViewById(R.id.tv_dialogpay_pay);
        iv_dialogpay_cancel=findViewById(R.id.iv_dialogpay_cancel);
        iv_dialogpay_alipay=findViewById(R.id.iv_dialogpay_alipay);
        iv_dialogpay_wx=findViewById(R.id.iv_dialogpay_wx);
        tv_dialogpay_pay.setOnClickListener(listener);
        iv_dialogpay_cancel.setOnClickListener(listener);
        // The whole row takes the tap, not just its icon.
        findViewById(R.id.ll_dialogpay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlipay();
            }
        });
        findViewById(R.id.ll_dialogpay_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWx();
            }
        });
    }

    public String getPayChannel() {
        return payChannel;
    }

    /**
     * setAlipay and setWx each set both icons, so exactly one of the two is shown as enabled, and
     * calling either one again changes nothing.
     */
    public void setAlipay(){
        payChannel="alipay";
        iv_dialogpay_alipay.setImageResource(R.mipmap.ic_vip_enable);
        iv_dialogpay_wx.setImageResource(R.mipmap.ic_vip_none);
    }

    public void setWx(){
        payChannel="weixin";
        iv_dialogpay_alipay.setImageResource(R.mipmap.ic_vip_none);
        iv_dialogpay_wx.setImageResource(R.mipmap.ic_vip_enable);
    }
}
