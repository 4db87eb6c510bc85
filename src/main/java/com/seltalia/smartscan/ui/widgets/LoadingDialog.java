package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.seltalia.smartscan.R;

/**
 * The screens' loading dialog: a progress indicator with a line of text (layout loadingdialog).
 */
public class LoadingDialog extends Dialog {

    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.notice_dialog);
        setContentView(R.layout.loadingdialog);
        loadingText = findViewById(R.id.loading_text);
    }

    public void setLoadText(String text) {
        loadingText.setText(text);
    }
}
