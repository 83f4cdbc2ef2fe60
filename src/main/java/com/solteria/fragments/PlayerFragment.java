/*
 * Shows the current song title, station, artist and album art. onStart registers with EventBus as
 * a sticky subscriber and renders the last sticky SongEvent; onStop unregisters. SongEvent and
 * RefreshEvent both funnel into updateSong. updateSong shows details only while the app is
 * playing, has a current station and the song is non-null, and clears the views otherwise. An
 * optional card in the layout has open and close buttons. Closing it stores false under "ux" in
 * Settings, so the card stays hidden on later views.
 */
package com.solteria.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.Settings;
import com.solteria.SongEvent;
import com.solteria.model.Artist;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

public class PlayerFragment  extends TrackingFragment {
    /**
     * Saved and restored under a bundle key. It defaults to "???" when nothing was saved.
     */
    private String savedTitle = "???";
    TextView songTitle;
    TextView artistName;
    TextView stationTitle;
    ImageView albumArt;
    private View rootView;
    private Settings preferences;
    private TextView radioDash;

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW.
     */
    private void openCalendly(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://calendly.com/sample-studio/30min"));
        startActivity(i);
    }

    /**
     * Writing false under "ux" makes onCreateView hide the card on every later inflation.
     */
    private void hideUxCard(View view) {
        rootView.findViewById(R.id.ux_card).setVisibility(View.GONE);
        preferences.putBoolean("ux", false);
    }

    public static PlayerFragment newInstance(String param1) {
        return new PlayerFragment();
    }

    /**
     * Guards against layouts that have no dash view, where findViewById returned null.
     */
    private void setRadioDashVisibility(int visibility) {
        if (radioDash != null) {
            radioDash.setVisibility(visibility);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TestaaFragment:Content", savedTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The explicit getStickyEvent call yields null if no SongEvent was ever posted, which
        // clears the views. If the same song was already delivered, updateSong's title comparison
        // makes this second call change nothing.
        EventBus.getDefault().registerSticky(this);
        SongEvent event = EventBus.getDefault().getStickyEvent(SongEvent.class);
        onEventMainThread(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void updateSong(Song song) {
        // Events arriving before onCreateView has built the views are dropped.
        if (rootView == null) {
            return;
        }
        // All three conditions must hold. A RefreshEvent always passes a null song, so it always
        // lands in the clearing branch.
        if (App.getInstance().isPlaying() && App.getInstance().getCurrentStation() != null && song != null) {
            Station s = App.getInstance().getCurrentStation();
            // Re-rendering is skipped when the title is unchanged, which avoids reloading the
            // album art on repeated events.
            if (!songTitle.getText().equals(song.getTitle())) {
                songTitle.setText(song.getTitle());
                stationTitle.setText(s.getTitle());
                artistName.setText(song.getArtist().getName());
                // Identity comparison against the Artist.Empty sentinel. The dash separator is
                // hidden when there is no artist.
                if (song.getArtist() == Artist.Empty) {
                    setRadioDashVisibility(View.GONE);
                } else {
                    setRadioDashVisibility(View.VISIBLE);
                }

                // Loads the song's image into albumArt. music_blank is shown while loading and on
                // failure, and fit with centerCrop scales the image to the view's bounds.
                RequestCreator request = Picasso.get().load(song.getBitmapUrl());
                request.error(R.drawable.music_blank);
                request.placeholder(R.drawable.music_blank);
                request.centerCrop();
                request.fit();
                request.into(albumArt);
            }
        } else {
            // Reached when playback is off, no station is set, or the song is null.
            songTitle.setText("");
            stationTitle.setText("");
            artistName.setText("");
            setRadioDashVisibility(View.GONE);
            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));
        }
    }

    /**
     * EventBus delivers events on the main thread to methods with this name, so views can be
     * touched directly. A null event clears the display.
     */
    public void onEventMainThread(SongEvent event) {
        Song song = null;
        if (event != null) {
            song = event.getSong();
        }
        updateSong(song);
    }

    public void onEventMainThread(RefreshEvent event) {
        updateSong(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        if(savedInstanceState != null && savedInstanceState.containsKey("TestaaFragment:Content")) {
            savedTitle = savedInstanceState.getString("TestaaFragment:Content");
        }
        preferences = new Settings(getActivity());

        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        albumArt = (ImageView)rootView.findViewById(R.id.playerImage);
        songTitle = (TextView)rootView.findViewById(R.id.playerSongTitle);
        stationTitle = (TextView)rootView.findViewById(R.id.playerRadioTitle);
        radioDash = (TextView) rootView.findViewById(R.id.playerRadioDash);
        artistName = (TextView)rootView.findViewById(R.id.playerArtist);

        // The card is optional in the layout, so its buttons are wired only when it exists.
        if (rootView.findViewById(R.id.ux_card) != null) {

            // Defaults to true, so the card is shown until the user closes it.
            if (preferences.getBoolean("ux", true)) {
                rootView.findViewById(R.id.ux_open).setOnClickListener(view -> {
                    openCalendly(view);
                });

                rootView.findViewById(R.id.ux_close).setOnClickListener(view -> {
                    hideUxCard(view);
                });
            } else {
                rootView.findViewById(R.id.ux_card).setVisibility(View.GONE);
            }
        }

        albumArt.setImageResource(R.drawable.music_icon);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the drawable reference once the view hierarchy is gone.
        albumArt.setImageDrawable(null);
    }

}
