/*
 * Retrofit interface for a search endpoint. search sends the query as the q parameter in a GET to
 * /search. Gson maps the reply into the nested classes, which follow response, then hits, then
 * result, down to the song_art_image_thumbnail_url string that ends up in imageUrl.
 */
package com.solteria.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface GeniusApi {

    @GET("/search?access_token=YOUR_GENIUS_ACCESS_TOKEN")
    SearchEnvelope search(@Query("q") String query);

    public static class SearchEnvelope {
        @SerializedName("response")
        public SearchResponse response;
    }

    public static class SearchResponse {
        @SerializedName("hits")
        public List<SearchHit> hits;
    }

    public static class SearchHit {
        @SerializedName("result")
        public HitResult result;
    }

    public static class HitResult {
        @SerializedName("song_art_image_thumbnail_url")
        public String imageUrl;
    }
}
