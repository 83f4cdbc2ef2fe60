/*
 * Maps a stream row: a link tied to one station and one codec, both stored as foreign keys that
 * cannot be null.
 */
package com.solteria.model;

import com.j256.ormlite.field.DatabaseField;

public class Stream {
    @DatabaseField(columnName = "id", id =  true)
    public int id;

    @DatabaseField(canBeNull = false)
    public String link;

    @DatabaseField(canBeNull = false, foreign = true)
    public Station station;

    @DatabaseField(canBeNull = false, foreign = true)
    public Codec codec;

    /**
     * Codec ids, compared against Codec.getId() as Station.getMP3Stream does with RTSP.
     */
    public static final int AAC = 2;
    public static final int MMS = 5;
    public static final int MP3 = 1;
    public static final int OGG = 4;
    public static final int RTSP = 3;

    /**
     * Used by Station as the order column of its streams collection, so the "first stream" is the
     * one with the lowest id.
     */
    public static final String SORT_INDEX = "id";

    public Codec getCodec() {
        return codec;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public Station getStation() {
        return this.station;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Includes the station's toString, which prints only its title and id, so printing does not
     * loop back through the streams.
     */
    @Override
    public String toString() {
        return "Stream{" +
                "id=" + id +
                ", link='" + link + '\'' +
                ", station=" + station +
                ", codec=" + codec +
                '}';
    }
}
