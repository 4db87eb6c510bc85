package com.seltalia.smartscan.utils;

import android.view.View;

/**
 * Drops repeated taps: a click on the same view (or id) within MIN_DELAY ms counts as too fast.
 */
public class ClickUtils {

    private static final long MIN_DELAY = 800;
    private static long lastClickTime;
    private static int lastId = View.NO_ID;

    public static boolean isFastClick(View view) {
        return isFastClick(view == null ? null : view.getId());
    }

    /**
     * Synchronized because the last tap is static, shared by every caller and thread.
     */
    public static synchronized boolean isFastClick(Integer id) {
        // A null view and views without an id all share NO_ID, so they count as the same view.
        int current = id == null ? View.NO_ID : id;
        long now = System.currentTimeMillis();
        // Every call updates the time, even a fast one, so taps every 500 ms on one view stay
        // blocked.
        boolean fast = current == lastId && now - lastClickTime < MIN_DELAY;
        lastClickTime = now;
        lastId = current;
        return fast;
    }
}
