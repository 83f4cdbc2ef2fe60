package com.solteria;

/** Carries a string resource id that the player service shows as a toast. */
public class CountEvent {
    private final int messageResId;

    public CountEvent(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
