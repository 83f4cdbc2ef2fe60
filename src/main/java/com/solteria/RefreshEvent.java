package com.solteria;

/**
 * Posted when the playback state changed and the screens should redraw their player controls.
 */
public class RefreshEvent {
}
