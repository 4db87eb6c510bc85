/*
 * Part of the stand-in for the app's server (see StubServer), not the real server: the app's own
 * request protocol seen from the server side, exactly as app.net.SecurityInterceptor and
 * app.net.GsonConverterFactory apply it.
 *
 * Request: POST, body {"channel","sign","check","data"}; headers version, token, pkgName, channel,
 * new-session, last-session. last-session is Base64 of the millisecond timestamp ts, new-session
 * is hash(ts); sign = hash(token:channel:ts) with the body's channel; data is the JSON parameters
 * AES-encrypted (empty when the call has no parameters); check = hash(token:channel:ts:plainJson).
 * hash is SHA-256 in lowercase hex, the cipher AES/CBC/PKCS5Padding with the IV in front, Base64.
 * Answer: {"status","message","data"} where data, when present, is the encrypted JSON object.
 */
package com.seltalia.smartscan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ApiProtocol {

    /** One decoded and verified call. */
    static final class Call {
        final String path;
        final String token;
        final String channel;
        final JsonObject params;

        Call(String path, String token, String channel, JsonObject params) {
            this.path = path;
            this.token = token;
            this.channel = channel;
            this.params = params;
        }

        String param(String... names) {
            for (String name : names) {
                if (params.has(name) && !params.get(name).isJsonNull()) {
                    JsonElement e = params.get(name);
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            return "";
        }
    }

    /** The answer to one call: a status (200 ok, 401 unknown token, 4xx refused), a message and the
     * data object (or null). */
    static final class Reply {
        final int status;
        final String message;
        final JsonObject data;

        Reply(int status, String message, JsonObject data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }
    }

    /** A call the protocol rejects (bad envelope, signature or cipher text). */
    static final class Rejected extends Exception {
        Rejected(String message) {
            super(message);
        }
    }

    private final byte[] key;
    private final SecureRandom random = new SecureRandom();

    ApiProtocol(String secretKey) {
        this.key = secretKey.getBytes(StandardCharsets.UTF_8);
    }

    Call decode(String path, Headers headers, byte[] body) throws Rejected {
        String token = headers.getFirst("token");
        String newSession = headers.getFirst("new-session");
        String lastSession = headers.getFirst("last-session");
        if (token == null || newSession == null || lastSession == null || headers.getFirst("pkgName") == null) {
            throw new Rejected("missing protocol headers");
        }
        String ts;
        try {
            ts = new String(Base64.getDecoder().decode(lastSession), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Rejected("bad last-session");
        }
        if (!hash(ts).equals(newSession)) {
            throw new Rejected("new-session does not match last-session");
        }
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Rejected("body is not the request envelope");
        }
        String channel = string(envelope, "channel");
        String checkNo = token + ":" + channel + ":" + ts;
        if (!hash(checkNo).equals(string(envelope, "sign"))) {
            throw new Rejected("bad sign");
        }
        String data = string(envelope, "data");
        String plain = data.isEmpty() ? "" : decrypt(data);
        if (!hash(checkNo + ":" + plain).equals(string(envelope, "check"))) {
            throw new Rejected("bad check");
        }
        JsonObject params;
        try {
            params = plain.isEmpty() ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Rejected("data is not a JSON object");
        }
        return new Call(path, token, channel, params);
    }

    /** The answer body; {@code data} (a JSON object or null) is sent encrypted. */
    String encode(int status, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        if (data != null) {
            answer.addProperty("data", encrypt(data.toString()));
        }
        return answer.toString();
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String decrypt(String data) throws Rejected {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            if (in.length <= 16) {
                throw new Rejected("data too short");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Rejected("data cannot be decrypted");
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
