/*
 * Plays stations end to end against StubServer and checks what the user would see. Each test
 * stores a station with station() and starts it through App, the mini player, a home-screen widget
 * or a bound ExternalService. It then polls with AppHost.waitFor until the notification, a screen
 * or the widget shows the expected state. notification(), showsPause() and text() rebuild the
 * posted notification's expanded view and read its button image and texts. inPlaylist() matches
 * shown song text against the server's playlist file. setUp must run first, because every test
 * relies on the server address it stores.
 */
package com.solteria.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.solteria.SongEvent;
import com.solteria.model.Song;
import com.solteria.widget.PlayerWidgetProvider;
import de.greenrobot.event.EventBus;
import unnamed.RadioCollectorTask;
import android.view.View;
import android.widget.FrameLayout;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.activities.ActivityCategory;
import com.solteria.activities.ActivityMain;
import com.solteria.model.Codec;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Parser;
import com.solteria.model.Station;
import com.solteria.model.Stream;
import com.solteria.notifications.PlaybackNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Playback jobs against the stand-in server's streams: play (J3), now playing (J4), parsers (J5),
 * stop and play again (J6), widget (J24), external start (J25).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        // The server is started before its address is stored, so the app's requests go to it from
        // the first sync onward.
        new Settings(app).putString("server_address", StubServer.start().address());
        // setUp fails unless the player service is bound within the limit, since every test calls
        // app.getPlayerService() or needs playback.
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
    }

    /** A station with its stream http://streams/ID, read by the named parser. */
    static Station station(int id, String parser, String metaFile) throws Exception {
        // Parser and station share the given id, and every station reuses codec 1. createOrUpdate
        // lets tests call this again with the same id without duplicate rows. The station is read
        // back through its DAO so the caller gets the row as stored.
        DatabaseHelper db = OpenHelperManager.getHelper(App.getInstance(), DatabaseHelper.class);
        Parser p = new Parser();
        p.id = id;
        p.title = parser;
        db.getParserDao().createOrUpdate(p);
        Codec codec = new Codec();
        codec.id = 1;
        codec.title = "mp3";
        db.getCodecDao().createOrUpdate(codec);
        Station station = new Station();
        station.id = id;
        station.title = "Station " + id;
        station.parser = p;
        station.metaFile = metaFile;
        db.getStationDao().createOrUpdate(station);
        Stream stream = new Stream();
        stream.id = id;
        stream.link = "http://streams/" + id;
        stream.station = station;
        stream.codec = codec;
        db.getStreamDao().createOrUpdate(stream);
        return db.getStationDao().queryForId(id);
    }

    /** The expanded playback notification, drawn. */
    static View notification() {
        // Returns null while no playback notification is posted. Otherwise it inflates the
        // expanded RemoteViews into a throwaway FrameLayout, so each call shows the latest posted
        // state.
        Notification n = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlaybackNotification.notificationId);
        return n == null ? null : n.bigContentView.apply(App.getInstance(), new FrameLayout(App.getInstance()));
    }

    static boolean showsPause(View notification) {
        ImageView play = notification.findViewById(R.id.notification_play_button);
        // Compares the resource the button image was created from: the pause image means playback
        // is running.
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.av_pause_over_video;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAStationPlaysItAndShowsTheNotification() throws Exception {
        app.playStation(station(101, "icymeta", null));
        // notification() is called again on each poll, because a notification posted later yields
        // a new view.
        assertTrue(AppHost.waitFor(15, () -> app.isPlayerReady() && notification() != null && showsPause(notification())));
        assertEquals("Station 101", text(notification(), R.id.notification_text_station));
        assertNotNull(app.getPlayerService().setupEqualizer());
    }

    /** Whether the text is a song of the stand-in stream's playlist. */
    static boolean inPlaylist(CharSequence song) {
        try {
            // Playlist entries sit between a "|" and a newline, so only a whole entry matches. For
            // example, "A - B" matches "|A - B\n" but not "|A - B (live)\n". An IOException
            // becomes an AssertionError because the callers are lambdas that can't throw it.
            return StubServer.read("play/playlist.txt").contains("|" + song + "\n");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playerTabShowsTheStreamTitleAndFollowsItsChanges() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TextView title = main.findViewById(R.id.playerSongTitle);
        TextView artist = main.findViewById(R.id.playerArtist);
        app.playStation(station(101, "icymeta", null));
        // Artist and title are joined with " - " to match the playlist's entry format.
        assertTrue(AppHost.waitFor(15, () -> inPlaylist(artist.getText() + " - " + title.getText())));
        String first = title.getText().toString();
        // The first title is saved so the test only passes once a different playlist song is
        // shown, proving the tab follows metadata changes.
        assertTrue(AppHost.waitFor(15, () -> !title.getText().toString().equals(first) && inPlaylist(artist.getText() + " - " + title.getText())));
        assertTrue(AppHost.waitFor(15, () -> app.getCurrentSong().getBitmapUrl().endsWith("/api.genius.com/images/cover.png")));
    }

    @Test
    public void miniPlayerShowsTheSongAndItsButtonStopsAndPlaysAgain() throws Exception {
        app.playStation(station(101, "icymeta", null));
        ActivityCategory screen = Robolectric.buildActivity(ActivityCategory.class).setup().get();
        View mini = screen.findViewById(R.id.mini_player);
        // The mini player is found inside ActivityCategory, which is built after playback starts,
        // so it must pick up an already running station.
        assertTrue(AppHost.waitFor(15, () -> inPlaylist(text(mini, R.id.player_song_artist) + " - " + text(mini, R.id.player_song_title))));
        mini.findViewById(R.id.player_play_button).performClick();
        // A stopped player clears the song title, so an empty title shows the first click stopped
        // playback.
        assertTrue(AppHost.waitFor(5, () -> !app.isPlaying() && text(mini, R.id.player_song_title).isEmpty()));
        mini.findViewById(R.id.player_play_button).performClick();
        // The second click must restart the same station, 101, rather than leave the player idle.
        assertTrue(AppHost.waitFor(15, () -> app.isPlayerReady() && app.getCurrentStation().getId() == 101));
    }

    @Test
    public void stopStopsAndPlayingAgainPlays() throws Exception {
        app.playStation(station(101, "icymeta", null));
        assertTrue(AppHost.waitFor(15, () -> app.isPlayerReady() && showsPause(notification())));
        app.stopPlayback(true);
        // After a stop the notification is still posted but shows the play image, and the current
        // station is cleared.
        assertTrue(AppHost.waitFor(5, () -> !app.isPlaying() && !app.isPlayerReady() && !showsPause(notification()) && app.getCurrentStation() == null));
        // A different station, 102, checks that the notification's station text is updated rather
        // than left at 101.
        app.playStation(station(102, "icymeta", null));
        assertTrue(AppHost.waitFor(15, () -> app.isPlayerReady() && showsPause(notification())
                && text(notification(), R.id.notification_text_station).equals("Station 102")));
    }

    @Test
    public void theTenSecondTaskGivesTheStationParsersSong() throws Exception {
        // This station has the "rmf" parser and a now-playing URL, so its song comes from that URL
        // and not from the stream's metadata.
        app.playStation(station(107, "rmf", "http://nowplaying/rmf/107"));
        assertTrue(AppHost.waitFor(5, app::isPlaying));
        MediaPlayerService service = app.getPlayerService();
        // The task is run once on the test thread instead of waiting for its schedule. Afterwards
        // the service's song must be set and posted as the sticky SongEvent.
        new RadioCollectorTask(service).run();
        Song song = service.getCurrentSong();
        // The song's toString() is the failure message, so a mismatch shows what was parsed.
        assertTrue(song.toString(), inPlaylist(song.getArtist().getName() + " - " + song.getTitle()));
        assertEquals(song, EventBus.getDefault().getStickyEvent(SongEvent.class).getSong());
    }

    @Test
    public void widgetShowsTheSongAndItsButtonTogglesPlayback() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Robolectric's shadow creates a widget instance for the provider; getViewFor is called
        // afresh on each poll so later updates are seen.
        int id = shadowOf(widgets).createWidget(PlayerWidgetProvider.class, R.layout.widget_player);
        app.playStation(station(101, "icymeta", null));
        assertTrue(AppHost.waitFor(15, () -> inPlaylist(text(shadowOf(widgets).getViewFor(id), R.id.widget_artist) + " - "
                + text(shadowOf(widgets).getViewFor(id), R.id.widget_title)) && widgetShows(widgets, id, R.drawable.av_pause_over_video)));
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_play_button).performClick();
        // One click must stop playback and switch the button to the play image; the next click
        // must start playback again.
        assertTrue(AppHost.waitFor(5, () -> !app.isPlaying() && widgetShows(widgets, id, R.drawable.av_play_over_video)));
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_play_button).performClick();
        assertTrue(AppHost.waitFor(5, app::isPlaying));
    }

    private static boolean widgetShows(AppWidgetManager widgets, int id, int drawable) {
        ImageView button = shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_play_button);
        // The song's thread may be setting the image right now, which leaves it empty for a moment.
        Drawable shown = button.getDrawable();
        return shown != null && shadowOf(shown).getCreatedFromResId() == drawable;
    }

    @Test
    public void anotherAppStartingTheExternalServicePlaysTheLastStation() throws Exception {
        // The station is stored but not played; the lastStation setting alone tells
        // ExternalService which station to start.
        station(103, "icymeta", null);
        new Settings(app).putInt("lastStation", 103);
        // An empty connection, enough to act as another app's client of the service.
        ServiceConnection otherApp = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) { }
            public void onServiceDisconnected(ComponentName name) { }
        };
        // An explicit class-name intent with BIND_AUTO_CREATE creates ExternalService, which must
        // start playback with no call into App.
        app.bindService(new Intent().setClassName(app, ExternalService.class.getName()), otherApp, Context.BIND_AUTO_CREATE);
        assertTrue(AppHost.waitFor(15, () -> notification() != null && showsPause(notification())
                && text(notification(), R.id.notification_text_station).equals("Station 103")));
        // Unbinding and stopping leave no bound service or running playback behind.
        app.unbindService(otherApp);
        app.stopPlayback(true);
    }
}
