/*
 * A stand-in for Tencent VasDolly's channel reader (com.tencent.vasdolly:helper is not served
 * here), not VasDolly itself. The real library reads the channel written into the APK's signing
 * block; this stand-in reads it from the manifest meta-data "VASDOLLY_CHANNEL" and answers null
 * when there is none.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("VASDOLLY_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
