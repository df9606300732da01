package com.file.explorer.foundation.preference;

import android.content.Context;

import com.file.explorer.foundation.constants.Features;

/**
 * Preferences set up when the app starts.
 */
public final class ABPreferences {

    /**
     * Stamps the first open time in the "app" store; later starts keep the first stamp.
     */
    public static void init(Context context) {
        KeyValueStore store = KeyValueStore.get("app");
        if (store.getLong(Features.Keys.FIRST_OPEN_TIME) <= 0) {
            store.put(Features.Keys.FIRST_OPEN_TIME, System.currentTimeMillis());
        }
    }
}
