/*
 * Maps a row of the categories table to a category with a title, a count and its parser, and links
 * it to its stations in two ways: a plain array and a database collection that loads lazily.
 * Getters and setters expose the fields directly.
 */
package com.solteria.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categories")
public class Category {
    /**
     * Marked id rather than generated, so the value set here is the stored key.
     */
    @DatabaseField(id = true)
    public int id;

    @DatabaseField(canBeNull = false)
    public String title;

    @DatabaseField(defaultValue = "0", canBeNull = true)
    public int count;

    @DatabaseField(canBeNull = false, foreign = true)
    public Parser parser;

    /**
     * Has no database annotation, unlike stationsCollection below, which is filled from the
     * stations table only when iterated and is ordered by Station.SORT_INDEX, the title column.
     */
    public Station[] stations;
    @ForeignCollectionField(eager = false, orderColumnName = Station.SORT_INDEX)
    public ForeignCollection<Station> stationsCollection;

    public int getCount() {
        return this.count;
    }

    public int getId() {
        return this.id;
    }

    public Parser getParser() {
        return this.parser;
    }

    public ForeignCollection<Station> getStationsCollection() {
        return this.stationsCollection;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParser(Parser parser) {
        this.parser = parser;
    }

    public void setStationsCollection(ForeignCollection<Station> stationsCollection) {
        this.stationsCollection = stationsCollection;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
