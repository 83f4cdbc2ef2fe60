/*
 * Compact player bar that shows the current song's title, artist and artwork next to a play or
 * stop button. Between onStart and onStop it receives EventBus events. A SongEvent updates the
 * text and artwork, a StationHolder switches the button to the pause icon, and a RefreshEvent
 * clears the bar and switches it to the play icon. Tapping the bar opens the artist screen, for
 * pro users only. onCreateView binds the views and injects proChecker before the listeners can
 * fire.
 */
package com.solteria.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.SongEvent;
import com.solteria.StationHolder;
import com.solteria.activities.ActivityArtist;
import com.solteria.model.Song;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import unnamed.AnalyticsSettings;
import unnamed.ErrorReporter;

public class MiniPlayerFragment extends Fragment {

    private LinearLayout playerLayout;
    private TextView titleView, artistView;
    private ImageView playButton, artworkView;

    /**
     * Filled by the inject call in onCreateView; the bar's click listener reads it when tapped.
     */
    @Inject
    AnalyticsSettings proChecker;

    private void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback when something is playing; otherwise it hands over to
                // playLastStationIfAllowed.
                if (App.getInstance().isPlaying()) {
                    App.getInstance().stopPlayback(true);
                } else if (!App.getInstance().isPlaying()) {
                    App.getInstance().playLastStationIfAllowed();
                }
            }
        });

        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without the pro version get a toast and nothing more.
                if (!proChecker.isProVersion()) {
                    Toast.makeText(getActivity(), getString(R.string.pro_artist_info), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Needs both a current station and a current song. Any exception while reading
                // them, such as a song whose artist is null, shows the generic error toast.
                try {
                    if (App.getInstance().getCurrentStation() != null
                            && App.getInstance().getCurrentSong() != null) {

                        Song currentSong = App.getInstance().getCurrentSong();
                        Intent intent = new Intent(getActivity(), ActivityArtist.class);
                        intent.putExtra("artist", currentSong.getArtist().getName());
                        intent.putExtra("song", currentSong.getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_track_info), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), getString(R.string.error_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void updateMiniPlayer(Song song) {
        // Events can arrive before onCreateView has inflated the layout, and until then there are
        // no views to update.
        if (this.playerLayout == null) return;

        // If nothing is playing, there is no station, or there is no song, the bar is reset to
        // empty text and the default music icon.
        if (!App.getInstance().isPlaying()
                || App.getInstance().getCurrentStation() == null
                || song == null) {

            titleView.setText("");
            artistView.setText("");
            artworkView.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));

            return;
        }

        App.getInstance().getCurrentStation();
        // Stops when the shown title already equals the new one, so a repeated event for the same
        // song does not reload the artwork.
        if (titleView.getText().equals(song.getTitle())) return;

        titleView.setText(song.getTitle());
        artistView.setText(song.getArtist().getName());

        ErrorReporter.log("Loading mini player: %s", song.getBitmapUrl());

        // fit waits for the view's measured size, and centerCrop fills it, cropping whatever
        // overflows.
        RequestCreator load = Picasso.get().load(song.getBitmapUrl());
        load.centerCrop();
        load.fit();
        load.into(artworkView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering comes before the sticky SongEvent is read, so the bar shows the current song
        // at once and later events still arrive.
        EventBus.getDefault().registerSticky(this);
        onEventMainThread(EventBus.getDefault().getStickyEvent(SongEvent.class));
    }

    @Override
    public void onStop() {
        super.onStop(); // Always call the superclass method first
        // Pairs with registerSticky in onStart, so no events are delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(StationHolder event) {
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.av_pause_over_video));
    }

    /**
     * Also called directly from onStart with a possibly null event.
     */
    public void onEventMainThread(SongEvent event) {
        // An event without a song resets the bar, just as a null event does.
        Song song = event == null ? null : event.getSong();
        updateMiniPlayer(song);
    }

    public void onEventMainThread(RefreshEvent event) {
        updateMiniPlayer(null);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.av_play_over_video));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mini_player, container, false);
        // Fills proChecker before setupClickListeners attaches the listener that reads it.
        App.getTracker(getActivity()).inject(this);

        titleView = (TextView)playerLayout.findViewById(R.id.player_song_title);
        artistView = (TextView)playerLayout.findViewById(R.id.player_song_artist);
        artworkView = (ImageView)playerLayout.findViewById(R.id.player_artwork);
        playButton = (ImageView)playerLayout.findViewById(R.id.player_play_button);

        // An opaque white filter tints the button white, whichever icon the event handlers set
        // later.
        playButton.setColorFilter(Color.argb(255, 255, 255, 255));
        setupClickListeners();

        return playerLayout;
    }
}
