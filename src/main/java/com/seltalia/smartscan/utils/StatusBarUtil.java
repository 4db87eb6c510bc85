package com.seltalia.smartscan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look: transparent with the content drawn under it, and dark icons for light pages.
 */
public class StatusBarUtil {

    public static void makeTransparent(Activity activity) {
        Window window = activity.getWindow();
        // With the translucent flag the system keeps its own tinted bar, and the colour set below
        // would not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Content is laid out under the status bar, so each page must leave room at its own top.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORed in, so the layout flags set by makeTransparent stay.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
