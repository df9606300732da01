package com.file.explorer.event;

/**
 * A back press passed to the screen's content; state 1 pauses it, 2 resumes it.
 */
public class BackEvent {
    public final int state;
    public final Object obj;

    public BackEvent(int state, Object obj) {
        this.state = state;
        this.obj = obj;
    }
}
