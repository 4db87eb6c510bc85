// A stand-in for Tray's AppPreferences (net.grandcentrix.tray), which no registry serves; not Tray.
// Keeps the values in the app's SharedPreferences, with the members the app calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private final SharedPreferences store;

    public AppPreferences(Context context) {
        // Unlike Tray's ContentProvider store, changes here are not synced across processes.
        store = context.getApplicationContext().getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, long value) {
        return store.edit().putLong(key, value).commit();
    }

    public boolean remove(String key) {
        return store.edit().remove(key).commit();
    }
}
