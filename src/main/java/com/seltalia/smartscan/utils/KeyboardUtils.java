package com.seltalia.smartscan.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helper.
 */
public class KeyboardUtils {

    /** Focuses the field and opens the soft keyboard for it once it is laid out. */
    public static void setup(final EditText editText) {
        editText.setFocusable(true);
        // Without focus in touch mode, requestFocus fails while the screen is in touch mode.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Posted so that the keyboard is asked for once the field is attached and focused; asked
        // right away, showSoftInput may be ignored.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
