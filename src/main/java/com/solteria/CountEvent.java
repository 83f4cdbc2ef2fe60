package com.solteria;

/** Carries a string resource id that the player service shows as a toast. */
public class CountEvent {
    private final int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
