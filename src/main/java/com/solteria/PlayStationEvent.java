package com.solteria;

import com.solteria.model.Station;

/** Asks the player service to play a station. */
public class PlayStationEvent {
    private final Station station;

    public PlayStationEvent(Station station) {
        this.station = station;
    }

    public Station getStation() {
        return station;
    }
}
