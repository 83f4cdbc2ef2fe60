/*
 * Gson-mapped holder whose pages field takes a JSON array of PageLink objects.
 */
package com.solteria.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageList {
    @SerializedName("pages")
    public List<PageLink> pages;
}
