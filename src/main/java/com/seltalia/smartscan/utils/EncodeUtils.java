package com.seltalia.smartscan.utils;

import android.util.Base64;

/**
 * Encodes bytes for a header value (the last-session header): Base64 without line breaks.
 */
public class EncodeUtils {

    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out line breaks, which a header value must not contain.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
