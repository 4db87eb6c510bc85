package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener of the app's dialogs: the dialog hands itself over with setDialog, and each click
 * on a dialog view arrives in onClick(dialog, view). Subclasses override either onClick.
 */
public abstract class DialogListener implements View.OnClickListener {

    private Dialog dialog;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        onClick(dialog, v);
    }

    public void onClick(Dialog dialog, View v) {
    }
}
