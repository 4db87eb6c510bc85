package com.seltalia.smartscan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.seltalia.smartscan.MintsApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that stays the same for this install: made once from ANDROID_ID (a random UUID
 * when that is missing or the known broken value) and kept in shared preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * volatile so the check outside the lock sees a fully made UUID.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory() {
        // The first instance does the work; later ones reuse the static value.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    Context context = MintsApplication.getContext();
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // A stored id always wins, so the id stays the same even if ANDROID_ID changes
                    // later.
                    if (id != null) {
                        // A malformed stored value throws IllegalArgumentException.
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            // A name-based UUID: the same ANDROID_ID always gives the same UUID.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                        } else {
                            uuid = UUID.randomUUID();
                        }
                        // apply writes in the background; the static value is already set for this
                        // run.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
