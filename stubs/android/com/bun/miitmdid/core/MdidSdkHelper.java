// A stand-in for the MSA OAID SDK's MdidSdkHelper, which has no Maven coordinates; not the MSA SDK.
// Without the phone makers' identifier services there is no OAID to read: a cert must be given,
// and InitSdk then answers "device not supported" (1008612), as the SDK does on such a device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20230202;

    private static boolean certInit;
    private static long globalTimeout;

    public static boolean InitCert(Context context, String cert) {
        certInit = !TextUtils.isEmpty(cert);
        return certInit;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        globalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certInit) {
            return 1008616;
        }
        return 1008612;
    }
}
