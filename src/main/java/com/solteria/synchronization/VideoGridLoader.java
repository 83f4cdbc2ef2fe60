/*
 * Searches the YouTube Data API for videos matching the given words and fills a grid with them,
 * switching a flipper between loading, results and an empty view. onPreExecute shows child 0 on
 * the UI thread. doInBackground builds the search request, parses the JSON with Gson into Data and
 * maps each item to a Video. onPostExecute either shows child 2 when there is nothing to show, or
 * installs an adapter and a click listener and shows child 1. Any failure in the background
 * returns null, which leads to the empty view.
 */
package com.solteria.synchronization;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.model.Video;
import com.solteria.model.youtube.Data;
import com.solteria.model.youtube.Item;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;

/**
 * Searches YouTube for the given words (artist and song) and shows the videos found in the grid;
 * a tap opens the video. The flipper shows loading (0), the grid (1) or "no videos" (2).
 */
public class VideoGridLoader extends AsyncTask<String, Void, List<Video>> {

    private static final String SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";
    private static final String API_KEY = "radio-youtube-key";

    private final Context context;
    private final GridView gridView;
    private final ViewFlipper flipper;

    public VideoGridLoader(Context context, GridView gridView, ViewFlipper flipper) {
        this.context = context;
        this.gridView = gridView;
        this.flipper = flipper;
    }

    @Override
    protected void onPreExecute() {
        flipper.setDisplayedChild(0);
    }

    @Override
    protected List<Video> doInBackground(String... words) {
        // No words means no search; returning null sends onPostExecute to the empty view.
        if (words == null || words.length == 0) {
            return null;
        }
        try {
            // The words are joined with spaces and URL-encoded as one query, so "Artist" and
            // "Song" become q=Artist+Song; at most 10 video results are requested.
            URL url = new URL(Settings.url(SEARCH_URL) + "?part=snippet&type=video&maxResults=10&key=" + API_KEY
                    + "&q=" + URLEncoder.encode(TextUtils.join(" ", words), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Data data;
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                data = new Gson().fromJson(reader, Data.class);
            } finally {
                // Disconnects whether or not reading and parsing succeeded.
                connection.disconnect();
            }
            List<Video> videos = new ArrayList<>();
            // Each item supplies its medium thumbnail, title and video id; if any of these is
            // missing, the resulting exception makes the whole search count as failed.
            for (Item item : data.items) {
                videos.add(new Video(item.snippet.thumbnails.medium.url, item.snippet.title, item.id.videoId));
            }
            return videos;
        } catch (Exception e) {
            ErrorReporter.warn(e, "Video search failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(final List<Video> videos) {
        // A failed search (null) and a search with zero results both show the "no videos" child.
        if (videos == null || videos.isEmpty()) {
            flipper.setDisplayedChild(2);
            return;
        }
        gridView.setAdapter(new ArrayAdapter<Video>(context, R.layout.item_row_with_image, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the grid offers one and inflates a new row only
                // otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_row_with_image, parent, false);
                }
                Video video = getItem(position);
                ((TextView) convertView.findViewById(R.id.item_image_name)).setText(video.name);
                // A failure while loading the image is logged, and the row keeps its text.
                try {
                    Picasso.get().load(video.image).into((ImageView) convertView.findViewById(R.id.item_image));
                } catch (Exception e) {
                    ErrorReporter.error(e, "Error when resolving img for video");
                }
                return convertView;
            }
        });
        // Opens the tapped Video's url with ACTION_VIEW; the adapter shows this same list, so grid
        // positions match list indexes.
        gridView.setOnItemClickListener((parent, view, position, id) ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position).url))));
        // The grid is shown only after its adapter and click listener are in place.
        flipper.setDisplayedChild(1);
    }
}
