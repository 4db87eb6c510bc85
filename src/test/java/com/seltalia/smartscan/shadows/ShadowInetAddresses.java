package com.seltalia.smartscan.shadows;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Pattern;

/**
 * Under Robolectric, InetAddresses.isNumericAddress answers true for any text (even "localhost"),
 * so the OSS client takes every host for an IP address and builds a request with a null Host
 * header. This shadow answers as Android does: true only for an IPv4 or IPv6 literal.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Hex digits, colons and dots with at least one colon; a host name has no colon, so it does
     * not match.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address != null && (IPV4.matcher(address).matches() || IPV6.matcher(address).matches());
    }
}
