package com.seltalia.smartscan.utils;

import android.util.Log;

/**
 * The app's log helper over android.util.Log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf writes a null message as the text "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        // getMessage() may be null; the stack trace is logged with it either way.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
