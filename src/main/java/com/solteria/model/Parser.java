package com.solteria.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A station title parser from the sync data; ParserFactory chooses the song parser by its title.
 */
public class Parser {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String title;
}
