/*
 * Gson target for a JSON object holding categories, codecs and parsers arrays.
 */
package com.solteria.model;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("categories")
    public Category[] categories;
    @SerializedName("codecs")
    public Codec[] codecs;
    @SerializedName("parsers")
    public Parser[] parsers;
}
