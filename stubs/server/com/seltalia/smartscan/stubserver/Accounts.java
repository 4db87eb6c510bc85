/*
 * Part of the stand-in for the app's server (see StubServer), not the real server: a sign-in
 * stand-in. Users and tokens live in memory only. The SMS code is not sent anywhere: it is kept
 * here (StubServer.smsCode) for a test or a person trying the app to read, and mobile login takes
 * only that code, once.
 */
package com.seltalia.smartscan.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Accounts {

    static final class User {
        final long id;
        final long createTime = System.currentTimeMillis();
        volatile String token;
        volatile String device;
        volatile String mobile;
        /** VIP until this time (ms); 0 = never VIP. */
        volatile long vipUntil;
        final List<JsonObject> terminals = new CopyOnWriteArrayList<>();

        User(long id) {
            this.id = id;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private long nextId = 10001;

    synchronized User visitorLogin(String device) {
        User user = null;
        for (User u : users.values()) {
            if (u.mobile == null && device.equals(u.device)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
            user.device = device;
        }
        issueToken(user);
        return user;
    }

    String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        return code;
    }

    String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Null when the code is not the one last sent to this number (a code is good once). */
    synchronized User mobileLogin(String mobile, String code, String device, User caller) {
        if (mobile.isEmpty() || code.isEmpty() || !smsCodes.remove(mobile, code)) {
            return null;
        }
        User user = null;
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                user = u;
            }
        }
        if (user == null) {
            // the visitor who asks keeps his account and gets the number bound to it
            user = caller != null && caller.mobile == null ? caller : newUser();
            user.mobile = mobile;
            if (!device.isEmpty()) {
                user.device = device;
            }
        }
        issueToken(user);
        return user;
    }

    User byToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    User byId(long id) {
        return users.get(id);
    }

    void revoke(String token) {
        User user = byToken.remove(token);
        if (user != null && token.equals(user.token)) {
            user.token = null;
        }
    }

    JsonObject userJson(User user) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("pk_id", user.id);
        o.addProperty("token", user.token);
        o.addProperty("nickName", user.mobile == null ? "游客" + user.id
                : "用户" + user.mobile.substring(Math.max(0, user.mobile.length() - 4)));
        o.addProperty("head", "");
        o.addProperty("mobile", user.mobile);
        o.addProperty("idcode", Long.toString(user.id, 36).toUpperCase());
        o.addProperty("createTime", user.createTime);
        o.addProperty("expireTime", user.vipUntil > now ? user.vipUntil / 1000 : 0); // in seconds, as the app reads it
        o.addProperty("isForever", false);
        o.addProperty("activiteFlag", 1);
        o.addProperty("userGetOneHourVip", false);
        return o;
    }

    private User newUser() {
        User user = new User(nextId++);
        users.put(user.id, user);
        return user;
    }

    private void issueToken(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        user.token = sb.toString();
        byToken.put(user.token, user);
    }
}
