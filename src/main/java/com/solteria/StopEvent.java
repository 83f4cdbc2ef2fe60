package com.solteria;

/** Asks the player service to stop; an immediate stop also detaches the auto-resume listeners. */
public class StopEvent {
    private final boolean immediate;

    public StopEvent(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isImmediate() {
        return immediate;
    }
}
