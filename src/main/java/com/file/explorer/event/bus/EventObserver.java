package com.file.explorer.event.bus;

/**
 * Receives the events of type T posted to the EventBus while registered.
 */
public interface EventObserver<T> {
    void onEvent(T event);
}
