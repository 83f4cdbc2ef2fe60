package com.solteria.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A stream codec from the sync data; its id is one of Stream's codec constants (1 mp3, 2 aac, 3 rtsp,
 * 4 ogg, 5 mms).
 */
public class Codec {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String title;

    public int getId() {
        return id;
    }
}
