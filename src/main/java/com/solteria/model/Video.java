package com.solteria.model;

public class Video {

    public String image;
    public String name;
    public String url;

    /**
     * The video id is stored in url with the YouTube watch-page prefix in front of it.
     */
    public Video(String thumbnail, String title, String videoId) {
        this.image = thumbnail;
        this.name = title;
        this.url = "https://www.youtube.com/watch?v=" + videoId;
    }
}
