/*
 * A stand-in for ByteDance's HumeSDK channel reader (no registry serves it), not HumeSDK itself.
 * The real SDK reads the Ocean Engine sub-channel written into the signed APK; this stand-in reads
 * it from the manifest meta-data "HUME_CHANNEL" and answers null when there is none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HumeSDK {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("HUME_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
