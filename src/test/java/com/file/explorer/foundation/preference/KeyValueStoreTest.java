/*
 * Checks named KeyValueStore instances. Absent keys give the default, a value that was put reads
 * back through a fresh get of the same name, and another name sees none of it. ABPreferences.init
 * stamps "first_open_time" once and leaves it alone on later calls.
 */
package com.file.explorer.foundation.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void absentKeysGiveDefaultsAndStoredValuesReadBack() {
        KeyValueStore store = KeyValueStore.get("app");
        // With no default given, getLong returns 0. An explicit default such as -1 is returned as
        // given, and readLong also returns 0.
        assertEquals(0L, store.getLong("last_clean_time"));
        assertEquals(-1L, store.getLong("last_clean_time", -1));
        assertEquals(0L, store.readLong("last_clean_time"));
        assertTrue(store.getBoolean("start_page_visible", true));

        store.put("last_clean_time", 42L);
        store.put("start_page_visible", false);
        // The reads go through new get("app") calls, so the values must reach the named store and
        // not only the store object that wrote them.
        assertEquals(42L, KeyValueStore.get("app").getLong("last_clean_time", -1));
        assertFalse(KeyValueStore.get("app").getBoolean("start_page_visible", true));
        // A different name is a different store.
        assertEquals(0L, KeyValueStore.get("clean").readLong("last_clean_time"));
    }

    @Test
    public void firstOpenTimeIsStampedOnce() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ABPreferences.init(context);
        long first = KeyValueStore.get("app").getLong("first_open_time");
        assertTrue(first > 0);
        // Sleeping 5 ms would make a second stamp land on a later millisecond, so equality shows
        // the second init did not write.
        Thread.sleep(5);
        ABPreferences.init(context);
        assertEquals(first, KeyValueStore.get("app").getLong("first_open_time"));
    }
}
