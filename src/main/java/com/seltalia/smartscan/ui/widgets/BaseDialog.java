package com.seltalia.smartscan.ui.widgets;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's themed dialogs.
 */
public class BaseDialog extends Dialog {

    /**
     * themeResId selects the dialog style each subclass passes in.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
