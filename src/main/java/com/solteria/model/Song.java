/*
 * Holds a song's id, artist, cover image URL and title, with value equality over all four fields.
 * Empty is a shared placeholder song.
 */
package com.solteria.model;

import android.net.Uri;

import unnamed.Values;

public class Song {
    public static Song Empty = new Song("_empty", new Artist(""), new Uri.Builder().scheme("android.resource").authority("com.solteria").appendPath("drawable").appendPath("music_blank").build().toString(), "");

    private String id;
    private Artist artist;
    private String bitmapUrl;

    private String title;

    /**
     * Leaves every field null until the setters are used.
     */
    public Song(){}

    public Song(String id, Artist artist, String bitmapUrl, String title){
        this.id = id;
        this.artist = artist;
        this.bitmapUrl = bitmapUrl;
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;

        Song song = (Song) o;

        // Two songs are equal only when all four fields match, so the same title with a different
        // id counts as a different song.
        return Values.equal(title, song.title)
                && Values.equal(artist, song.artist)
                && Values.equal(bitmapUrl, song.bitmapUrl)
                && Values.equal(id, song.id);
    }

    public Artist getArtist() {
        return artist;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal songs in the same hash
        // bucket.
        return Values.hash(title, artist, bitmapUrl, id);
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Song{" +
                "title='" + title + '\'' +
                ", artist=" + artist +
                ", bitmapUrl='" + bitmapUrl + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
