/*
 * Checks that posting a CardEvent stamps the "app" store's last-use key for its id: 0 clean, 1
 * boost, 2 security, 3 battery, 4 cpu. Id 2 writes nothing. The stamp is read straight after post
 * with no looper idle, so the handling runs during the post call.
 */
package com.file.explorer.manager.space.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.file.explorer.event.CardEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.foundation.preference.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMasterAppContextTest {

    @Test
    public void cardEventStampsLastUseOfItsFunction() {
        String[] keys = {"last_clean_time", "last_boost_time", "last_security_time", "last_battery_time",
                "last_cpu_time"};
        for (int id = 0; id < keys.length; id++) {
            // The time is taken before posting, so a stamp at or after it can only come from this
            // post.
            long before = System.currentTimeMillis();
            EventBus.getDefault().post(new CardEvent(id, null));
            long stamp = KeyValueStore.get("app").readLong(keys[id]);
            if (id == 2) {
                assertEquals(0L, stamp);
            } else {
                assertTrue(keys[id], stamp >= before);
            }
        }
    }
}
