package com.file.explorer.event;

/**
 * A function card finished its work. id: 0 clean, 1 boost, 2 security, 3 battery, 4 cpu.
 */
public class CardEvent {
    public final int id;
    public final Object obj;

    public CardEvent(int id, Object obj) {
        this.id = id;
        this.obj = obj;
    }
}
