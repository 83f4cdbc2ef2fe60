/*
 * Shows one song's artist info, lyrics and videos in a tabbed pager, and binds a lyrics service
 * from another package for as long as the screen lives. The lyrics tab reaches that service
 * through getService, which stays null until the connection comes up and becomes null again after
 * it drops.
 */
package com.solteria.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.solteria.R;
import com.solteria.fragments.ArtistInfoFragment;
import com.solteria.fragments.LyricsFragment;
import com.solteria.fragments.VideoGridFragment;

import unnamed.RadioService;
import unnamed.TracksPagerAdapter;

/**
 * Artist info, lyrics and videos of one song as three tabs. Opened with the extras "artist" and
 * "song". The lyrics come from the companion package's service, bound here when it is installed.
 */
public class ActivityArtist extends CoreFragmentActivity implements LyricsFragment.ServiceProvider {

    public RadioService lyricsService;
    private boolean lyricsBound;

    /**
     * asInterface wraps the binder as a RadioService; the field is cleared when the connection is
     * lost, so callers of getService must check for null.
     */
    private final ServiceConnection lyricsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lyricsService = RadioService.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lyricsService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);

        setupToolbar();
        String artist = getIntent().getStringExtra("artist");
        String song = getIntent().getStringExtra("song");
        setTitle(artist);
        // The same array is handed to all three fragments, with the artist at index 0 and the song
        // at index 1.
        String[] content = {artist, song};

        ArtistInfoFragment infoFragment = ArtistInfoFragment.newInstance();
        infoFragment.setContent(content);
        LyricsFragment lyricsFragment = LyricsFragment.newInstance();
        lyricsFragment.setContent(content);
        VideoGridFragment videoFragment = VideoGridFragment.newInstance();
        videoFragment.setVideos(content);

        TracksPagerAdapter pagerAdapter = new TracksPagerAdapter(getSupportFragmentManager());
        // Tabs appear in the order they are added: info at position 0, lyrics at 1, videos at 2.
        pagerAdapter.addFragment(getString(R.string.title_artist_info), infoFragment);
        pagerAdapter.addFragment(getString(R.string.title_lyrics), lyricsFragment);
        pagerAdapter.addFragment(getString(R.string.title_videos), videoFragment);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(viewPager);

        // setPackage makes the intent point at one package, which bindService needs because newer
        // Android versions refuse implicit service intents.
        Intent lyricsIntent = new Intent(RadioService.DESCRIPTOR).setPackage("com.solteria.extra");
        // bindService returns false when the package or service cannot be found; the result is
        // kept so that onDestroy unbinds only a connection that was bound, since unbinding an
        // unknown connection throws.
        lyricsBound = bindService(lyricsIntent, lyricsConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (lyricsBound) {
            unbindService(lyricsConnection);
        }
        super.onDestroy();
    }

    @Override
    public RadioService getService() {
        return lyricsService;
    }
}
