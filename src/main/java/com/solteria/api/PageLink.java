/*
 * Gson-mapped holder for the url and title fields of one link object.
 */
package com.solteria.api;

import com.google.gson.annotations.SerializedName;

public class PageLink {
    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;
}
