/*
 * Checks the default EventBus. An observer receives only its own event type, once, even after two
 * registrations. Events posted from a worker thread reach it on the main looper, and nothing
 * arrives after unregister.
 */
package com.file.explorer.event.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.file.explorer.event.BackEvent;
import com.file.explorer.event.CardEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records each event's state and the thread it came on, so both delivery order and thread can
     * be checked.
     */
    static class BackObserver implements EventObserver<BackEvent> {
        final List<Integer> states = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void onEvent(BackEvent event) {
            states.add(event.state);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void deliversByTypeOnMainThreadUntilUnregistered() throws InterruptedException {
        BackObserver observer = new BackObserver();
        EventBus bus = EventBus.getDefault();
        bus.register(observer);
        // A second register of the same observer adds no second delivery, as the expected [1, 2]
        // shows.
        bus.register(observer);

        bus.post(new BackEvent(1, null));
        bus.post(new CardEvent(1, null));
        Thread worker = new Thread(() -> bus.post(new BackEvent(2, null)));
        worker.start();
        worker.join();
        // The worker's event waits on the main looper, so idling that looper is what delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        // Once each, the card event skipped; the worker's event arrives on the main thread.
        assertEquals(List.of(1, 2), observer.states);
        assertEquals(Looper.getMainLooper().getThread(), observer.threads.get(1));

        bus.unregister(observer);
        bus.post(new BackEvent(3, null));
        // The post after unregister changes nothing, so the count stays at 2.
        assertEquals(2, observer.states.size());
    }
}
