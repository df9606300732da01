package com.file.explorer.event;

/**
 * The user answered a prompt.
 */
public class UserInputEvent {
    public final boolean confirmed;

    public UserInputEvent(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
