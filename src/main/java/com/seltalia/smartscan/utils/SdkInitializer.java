package com.seltalia.smartscan.utils;

import android.app.Application;

import com.seltalia.oaid.MiitHelper;
import com.seltalia.smartscan.MintsApplication;

/**
 * Starts the device-identifier SDK once the user has agreed to the privacy policy; the OAID it
 * reports is kept in MintsApplication.OAID for the login requests.
 */
public class SdkInitializer {

    public static void init(Application application) {
        // Nothing is returned here; MintsApplication.OAID holds whatever the callback last
        // reported.
        new MiitHelper(oaid -> MintsApplication.OAID = oaid).getDeviceIds(application, false, false, false);
    }
}
