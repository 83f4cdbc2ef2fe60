package com.solteria.model;

public class Video {

    public String image;
    public String name;
    public String url;

    /**
     * The url argument is a video id. It is stored with the YouTube watch-page prefix in front of
     * it.
     */
    public Video(String thumbnail, String title, String url) {
        this.image = thumbnail;
        this.name = title;
        this.url = "https://www.youtube.com/watch?v=" + url;
    }
}
