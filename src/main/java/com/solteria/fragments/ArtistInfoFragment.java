/*
 * Shows the Last.fm wiki text for an artist. The caller passes an artist and track pair through
 * setContent, and the pair is kept in the saved instance state. On every resume a background task
 * queries Last.fm with the app's API key, and back on the main thread it puts the artist's wiki
 * HTML into the text view.
 */
package com.solteria.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.R;

import de.umass.lastfm.Artist;
import de.umass.lastfm.Track;

import unnamed.Logger;

public class ArtistInfoFragment extends TrackingFragment {

    private static String TAG = ArtistInfoFragment.class.getSimpleName();

    /**
     * Index 0 is the artist name used by both Last.fm calls and index 1 is the track name. Both
     * must be set before onResume runs the task.
     */
    private String[] content;
    private RelativeLayout contentLayout;
    private TextView infoText;

    public static ArtistInfoFragment newInstance() {
        return new ArtistInfoFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // onCreateView restores this under the same key, so the pair set before a configuration
        // change is still there when the task runs again.
        bundle.putStringArray("ArtistInfoFragment:Content", content);
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadArtistInfoTask().execute();
    }

    public void setContent(final String[] content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if ((savedInstanceState != null) && savedInstanceState.containsKey("ArtistInfoFragment:Content")) {
            content = savedInstanceState.getStringArray("ArtistInfoFragment:Content");
        }

        contentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_artist_info, container, false);
        infoText = (TextView) contentLayout.findViewById(R.id.activity_artist_info_text);
        return contentLayout;
    }

    private class LoadArtistInfoTask extends AsyncTask {

        private Artist artist;

        @Override
        protected String doInBackground(final Object... params) {
            try {
                Track.getInfo(content[0], content[1], App.getInstance().getApiKey());
                artist = Artist.getInfo(content[0], App.getInstance().getApiKey());
            } catch (Exception e) {
                Logger.error(TAG, "Error during loading getting info", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            if (artist !=  null) {
                infoText.setText(Html.fromHtml(artist.getWikiText()));
            }
        }
    }
}
