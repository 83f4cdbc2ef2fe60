package com.solteria;

import com.solteria.model.Station;

/**
 * Posted when a station starts playing.
 */
public class StationHolder {

    private final Station station;

    public StationHolder(Station station) {
        this.station = station;
    }

    public Station getStation() {
        return station;
    }
}
