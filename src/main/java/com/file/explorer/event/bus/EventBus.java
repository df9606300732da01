package com.file.explorer.event.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. A registered EventObserver<T> receives every posted event that is a T,
 * on the main thread.
 */
public final class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registers an EventObserver once; other objects and repeated registrations are ignored.
     */
    public void register(Object subscriber) {
        if (!(subscriber instanceof EventObserver)) {
            return;
        }
        for (Registration registration : registrations) {
            if (registration.observer == subscriber) {
                return;
            }
        }
        Class<?> eventType = findEventType(subscriber.getClass());
        if (eventType != null) {
            registrations.add(new Registration((EventObserver<?>) subscriber, eventType));
        }
    }

    public void unregister(Object subscriber) {
        for (Registration registration : registrations) {
            if (registration.observer == subscriber) {
                registrations.remove(registration);
            }
        }
    }

    /**
     * Delivers at once on the main thread; from other threads the delivery is posted to it.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(event));
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        for (Registration registration : registrations) {
            // Skips an observer that an earlier delivery of this event unregistered.
            if (registration.eventType.isInstance(event) && registrations.contains(registration)) {
                ((EventObserver<Object>) registration.observer).onEvent(event);
            }
        }
    }

    /**
     * The T that the class, or one of its superclasses, gives EventObserver.
     */
    private static Class<?> findEventType(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Type iface : c.getGenericInterfaces()) {
                if (iface instanceof ParameterizedType
                        && ((ParameterizedType) iface).getRawType() == EventObserver.class) {
                    Type arg = ((ParameterizedType) iface).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            }
        }
        return null;
    }

    private static final class Registration {
        final EventObserver<?> observer;
        final Class<?> eventType;

        Registration(EventObserver<?> observer, Class<?> eventType) {
            this.observer = observer;
            this.eventType = eventType;
        }
    }
}
