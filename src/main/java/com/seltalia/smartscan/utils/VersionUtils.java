package com.seltalia.smartscan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version name from the package manager.
 */
public class VersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get an empty name rather than an exception.
            return "";
        }
    }
}
