package com.seltalia.smartscan.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data of each API request and decrypts the data of each answer (SecurityInterceptor).
 * AES/CBC/PKCS5Padding with a fresh random 16-byte IV put in front of the cipher text; the whole
 * is sent as Base64 without line breaks. The key is the UTF-8 bytes of the secret key (16 bytes,
 * AES-128); the server side uses the same key.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String SECRET_KEY = "SmartScanApiKey1";

    public static String getSecretKey() {
        return SECRET_KEY;
    }

    public static String encrypt(String plainText, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call, so the same text encrypts differently each time; decrypt
            // reads the IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the cipher text. For example, 20 bytes of text pad
            // to 32, giving 48 bytes and 64 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String cipherText, String key) {
        // Malformed Base64 throws IllegalArgumentException here.
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        // At least one cipher block must follow the 16-byte IV.
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged data fails here, mostly at the padding check.
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }

    private static SecretKeySpec keySpec(String key) {
        // The key must be 16, 24 or 32 UTF-8 bytes; any other length fails in init and comes out
        // as the wrapped exception.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
