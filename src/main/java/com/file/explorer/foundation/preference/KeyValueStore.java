package com.file.explorer.foundation.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.arch.app.components.AppContextLike;

/**
 * The app's one preference store: a named SharedPreferences file of the running application.
 */
public final class KeyValueStore {

    public final SharedPreferences preferences;

    private KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static KeyValueStore get(String name) {
        // The context caches each file, so a fresh wrapper per call reads the same data.
        return new KeyValueStore(AppContextLike.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public long readLong(String key) {
        return getLong(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
