package com.solteria;

import com.solteria.model.Song;

/** Posted sticky with the song now playing; the player views show it. */
public class SongEvent {
    private final Song song;

    public SongEvent(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
