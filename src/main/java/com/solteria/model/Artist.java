/*
 * Holds an artist name. Equality and the hash both come from the name alone, so the two always
 * agree. Empty is the shared artist with an empty name, and toString returns the bare name, which
 * is null when the no-argument constructor was used.
 */
package com.solteria.model;

import unnamed.Values;

/** The artist of a song; two artists with the same name are equal. */
public class Artist {
    public static final Artist Empty = new Artist("");

    private String name;

    public Artist() {
    }

    public Artist(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Artist && Values.equal(name, ((Artist) o).name);
    }

    @Override
    public int hashCode() {
        return Values.hash(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
