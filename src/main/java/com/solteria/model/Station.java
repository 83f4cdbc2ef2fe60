/*
 * Maps a station row with its title, favourite flag, parser, category and an ordered, lazily
 * loaded collection of streams. The stream lookups walk that collection from the lowest id up and
 * close its database cursor whenever they return early. getStream(int) also remembers the stream
 * it returned, and getLastWorkingStream prefers that stream over the first one.
 */
package com.solteria.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.IOException;

import unnamed.ErrorReporter;

public class Station {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField(columnName = "title", canBeNull =  false)
    public String title;

    @DatabaseField(canBeNull = true, foreign = true)
    public Category category;

    public static final String FAVOURITE_FIELD_NAME = "is_favourite";
    @DatabaseField(columnName = FAVOURITE_FIELD_NAME, canBeNull =  true)
    private boolean isFavourite;

    @DatabaseField(canBeNull = true)
    public String metaFile;

    public Stream[] streams;
    @ForeignCollectionField(eager = false, orderColumnName = Stream.SORT_INDEX)
    public ForeignCollection<Stream> streamForeignCollection;

    @DatabaseField(canBeNull = false, foreign = true)
    public Parser parser;

    /**
     * Not a database column; it exists only on this object and starts null, so a freshly loaded
     * station falls back to its first stream.
     */
    private Stream lastWorkingStream = null;

    /**
     * Used by Category as the order column of its stations collection, so stations come back
     * sorted by title.
     */
    public static final String SORT_INDEX = "title";

    public Category getCategory() {
        return category;
    }

    public int getId() {
        return id;
    }

    public Stream getLastWorkingStream() {
        if (lastWorkingStream != null)
            return lastWorkingStream;
        else
            return getStream();
    }

    /**
     * Returns the first stream whose codec id is anything but RTSP: with streams coded 3, 3, 1 it
     * returns the third. If every stream is RTSP, or there are none, it falls back to getStream(),
     * which gives the first stream or null.
     */
    public Stream getMP3Stream() {
        for (Stream stream : getStreamForeignCollection()) {
            if (stream.getCodec().getId() != Stream.RTSP)
                return closeIteration(stream);
        }
        return getStream();
    }

    public String getMetaFile() {
        return this.metaFile;
    }

    public Parser getParser() {
        return parser;
    }

    public Stream getStream() {
        for (Stream stream : getStreamForeignCollection())
            return closeIteration(stream);

        return null;
    }

    /**
     * Returns the stream at a zero-based position and records it as lastWorkingStream; a negative
     * position yields the first stream, and a position at or past the end returns null and leaves
     * lastWorkingStream unchanged. For example, position 1 skips index 0 and returns the second
     * stream.
     */
    public Stream getStream(int position) {
        int index = 0;
        for (Stream stream : getStreamForeignCollection()) {
            if (position <= index) {
                this.lastWorkingStream = stream;
                return closeIteration(stream);
            }

            index++;
        }

        return null;
    }

    /** Closes the database cursor of a stream iteration that returns before its end. */
    private Stream closeIteration(Stream stream) {
        try {
            getStreamForeignCollection().closeLastIterator();
        } catch (IOException e) {
            ErrorReporter.report(e, "Cannot close the streams' cursor");
        }
        return stream;
    }

    public ForeignCollection<Stream> getStreamForeignCollection() {
        return this.streamForeignCollection;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isFavourite() {
        return this.isFavourite;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMetaFile(String metaFile) {
        this.metaFile = metaFile;
    }

    public void setParser(Parser parser) {
        this.parser = parser;
    }

    public void setStreamForeignCollection(ForeignCollection<Stream> streamForeignCollection) {
        this.streamForeignCollection = streamForeignCollection;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Station{" +
                "title='" + title + '\'' +
                ", id=" + id +
                '}';
    }
}
