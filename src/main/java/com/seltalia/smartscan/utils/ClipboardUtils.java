package com.seltalia.smartscan.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.seltalia.smartscan.MintsApplication;

/**
 * Puts plain text on the system clipboard, through the application context.
 */
public class ClipboardUtils {

    public static void copyText(CharSequence text) {
        // The application context holds no activity.
        ClipboardManager cm = (ClipboardManager) MintsApplication.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
