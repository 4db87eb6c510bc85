/*
 * Fetches the device OAID through MdidSdkHelper and passes it to an OaidCallback. The constructor
 * loads the native library and warns on an SDK version mismatch. getDeviceIds initialises the
 * certificate read from assets, starts the SDK with this object as listener, and maps the returned
 * code to a log message. onSupport takes the OAID from a supplier and hands it to the callback. It
 * is reached either through the listener or directly from getDeviceIds on error codes. The
 * certificate flag is per instance, so reusing one helper avoids repeating a successful
 * certificate init.
 */
package com.seltalia.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MiitHelper implements IIdentifierListener {

    public static final String TAG = "MiitHelper";

    public static final String ASSET_FILE_NAME_CERT = "com.seltalia.smartscan.cert.pem";  //开发者需要把你们申请好的证书放在assets目录下

    public interface OaidCallback {
        void onOaidReady(String oaid);
    }

    /**
     * May be null; onSupport then logs and drops the OAID instead of calling it.
     */
    private final OaidCallback oaidCallback;
    /**
     * Becomes true only after InitCert succeeds. While it is false, each getDeviceIds call retries
     * certificate init.
     */
    private boolean isCertInit = false;
    //true:打印log false:不打印
    public boolean isSDKLogOn = true;
    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor.
     */
    public static final int HELPER_VERSION_CODE = 20230202;

    /**
     * A RuntimeException or UnsatisfiedLinkError while loading the native library is printed and
     * swallowed, so construction still completes. The version check only logs a warning and never
     * stops construction.
     */
    public MiitHelper(OaidCallback oaidCallback) {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }
        this.oaidCallback = oaidCallback;
    }

    /**
     * Reads the whole asset as text and appends '\n' after every line, so an asset with lines A
     * and B comes back as "A\nB\n". On an IOException it logs and returns an empty string, which
     * getDeviceIds still passes to InitCert.
     */
    public static String loadPemFromAssetFile(Context ctx, String assetsName) {
        try (InputStream in = ctx.getAssets().open(assetsName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }

    public void getDeviceIds(Context cxt, boolean isOaidTest,boolean isAaidTest,boolean isVaidTest) {
        if (!isCertInit) {
            isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, ASSET_FILE_NAME_CERT));
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        MdidSdkHelper.setGlobalTimeout(5000);
        // Passes this as the IIdentifierListener, so the SDK has onSupport to deliver a supplier
        // to.
        int errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isOaidTest, isAaidTest,isVaidTest, this);
        String errMsg = null;
        // Stays true only for the four codes that set errMsg, and those end in a direct onSupport
        // call. The async, sync and unknown-code branches clear it, so onSupport is not called
        // from here.
        boolean isSupport = true;
        switch (errCode) {
            case 1008614:
                Log.i(TAG, "result delay (async)");
                isSupport = false;
                break;
            case 1008615:
                errMsg = "sdk call error";
                break;
            case 1008610:
                Log.i(TAG, "result ok (sync)");
                isSupport = false;
                break;
            case 1008612:
                errMsg = "device not supported";
                break;
            case 1008616:
                errMsg = "cert not init or check not pass";
                break;
            case 1008611:
                errMsg = "manufacturer not supported";
                break;
            case 1008613:
                errMsg = "failed to load config file";
                break;
            default:
                Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
                isSupport = false;
                break;
        }
        if (errMsg != null) {
            Log.w(TAG, errMsg);
        }
        if (isSupport) {
            // init failed: report an empty supplier to the callback
            onSupport(new IdSupplierImpl());
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // Both guards return before the callback, so onOaidReady is not called at all when either
        // value is null.
        if (supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if (oaidCallback == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        String oaid = supplier.getOAID();

        oaidCallback.onOaidReady(oaid);
    }


}
