package com.solteria.model.youtube;

import java.util.List;

/**
 * A YouTube search answer: the videos found.
 */
public class Data {
    public List<Item> items;
}
