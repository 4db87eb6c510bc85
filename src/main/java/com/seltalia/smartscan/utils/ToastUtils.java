/*
 * Shows centered toasts from any thread while reusing one shared Toast. Both public methods go
 * through showToast, which drops null or empty messages and starts a thread that posts the work to
 * the main looper. On the main thread it either updates the text of the existing toast's TextView
 * or builds the toast once from the toast_view layout. Because the toast is static and built on
 * the application context, later messages reuse that same toast instead of creating new ones.
 */
package com.seltalia.smartscan.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltalia.smartscan.R;

/**
 * Toast工具类
 *
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so creating and updating the toast always run on the UI thread,
     * whatever thread the caller is on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast toast = null;
    /**
     * Serializes access to the shared static toast.
     */
    private static Object lock = new Object();

    /**
     * 显示短时间的Toast
     *
     * @param context
     * @param message
     */
    public static void showShortToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * 显示长时间的Toast
     *
     * @param context
     * @param message
     */
    public static void showLongToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }


    /**
     * 显示Toast
     *
     * @param context
     * @param message
     * @param duration
     * @param gravity
     */
    private static void showToast(final Context context, final String message, final int duration, final int gravity) {
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The extra thread only posts to mainHandler, so the call returns at once, and the toast
        // appears when the main thread handles the post.
        new Thread(new Runnable() {
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (message == null || TextUtils.isEmpty(message)) {
                                return;
                            }
                            if (toast != null) {
                                // SDK holds the API level as a string. Below level 12 the current
                                // toast is cancelled before being shown again.
                                if (Integer.valueOf(Build.VERSION.SDK) < 12) {
                                    toast.cancel();
                                }
                                View view = toast.getView();
                                // The text is updated only when the view is a TextView, which is
                                // what the else branch installs.
                                if (view != null && view instanceof TextView) {
                                    TextView tv = (TextView) view;
                                    tv.setText(message);
                                }
                            } else {
                                // The static toast keeps the application context, not the caller's
                                // activity.
                                toast = new Toast(context.getApplicationContext());
                                TextView tv = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_view, null);
                                tv.setText(message);
                                toast.setView(tv);
                            }
                            toast.setDuration(duration);
                            // Duration and gravity are reset on every call because the toast is
                            // reused. The offset shifts the toast 80 pixels along the y axis from
                            // the gravity position.
                            toast.setGravity(gravity, 0, 80);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

}
