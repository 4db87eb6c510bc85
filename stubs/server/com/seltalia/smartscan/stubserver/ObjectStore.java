/*
 * Part of the stand-in for the app's server (see StubServer), not Aliyun OSS: keeps the objects
 * the app uploads in memory and serves them back. The OSS client, given this server's name (see
 * StubServer) as endpoint, takes it for a bucket's own (CNAME) host and sends PUT /<key>; given an
 * IP endpoint it would send path-style PUT /<bucket>/<key>. The public URL the app reports has the
 * bucket in its host, so once pointed here it arrives as GET /<key>. Each finds the same bytes.
 */
package com.seltalia.smartscan.stubserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectStore {

    static final class StoredObject {
        final byte[] bytes;
        final String contentType;

        StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static final long[] CRC_TABLE = new long[256];

    static {
        // CRC-64/ECMA-182 in reflected form, as OSS reports it in x-oss-hash-crc64ecma
        for (int n = 0; n < 256; n++) {
            long crc = n;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
            CRC_TABLE[n] = crc;
        }
    }

    /** bucket + "/" + key -> object */
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    void put(String bucket, String key, byte[] bytes, String contentType) {
        objects.put(bucket + "/" + key, new StoredObject(bytes, contentType));
    }

    /** For a path "/a/b/c": bucket a with key b/c, or else key a/b/c in any bucket. */
    StoredObject find(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        StoredObject o = objects.get(p);
        if (o != null) {
            return o;
        }
        for (Map.Entry<String, StoredObject> e : objects.entrySet()) {
            String name = e.getKey();
            if (name.substring(name.indexOf('/') + 1).equals(p)) {
                return e.getValue();
            }
        }
        return null;
    }

    static String crc64(byte[] bytes) {
        long crc = ~0L;
        for (byte b : bytes) {
            crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return Long.toUnsignedString(~crc);
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
