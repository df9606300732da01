// Stand-in for the maker's ticker library (com.amber.lib.ticker): tells whether an interval has
// passed since a time stamp the app keeps in its "app" preference store.
package com.amber.lib.ticker;

import android.content.Context;

import com.file.explorer.foundation.preference.KeyValueStore;

import java.util.concurrent.TimeUnit;

public final class TimeTickerManager {

    /**
     * A ticker is ready again 30 minutes after its stamp.
     */
    public static final long TICK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * True when no stamp is stored under name, or the interval has passed since it.
     */
    public static boolean isTickReady(Context context, String name) {
        long stamp = KeyValueStore.get("app").getLong(name, 0L);
        return System.currentTimeMillis() - stamp >= TICK_INTERVAL_MS;
    }
}
