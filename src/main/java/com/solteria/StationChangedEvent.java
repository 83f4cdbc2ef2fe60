package com.solteria;

import com.solteria.model.Station;

/**
 * Posted when a station's data (such as its favourite flag) or the played station changed.
 */
public class StationChangedEvent {

    private final Station station;

    public StationChangedEvent(Station station) {
        this.station = station;
    }

    public Station getStation() {
        return station;
    }
}
