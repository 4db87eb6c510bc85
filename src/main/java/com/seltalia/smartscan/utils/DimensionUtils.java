package com.seltalia.smartscan.utils;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the system display density.
 */
public class DimensionUtils {

    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // +0.5 rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which becomes 8.
        return (int) (dp * density + 0.5f);
    }
}
