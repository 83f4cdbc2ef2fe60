/*
 * Covers recording the playing stream, the records list with its play button and delete item,
 * sharing the current song, and the player tab's artwork and love controls. setUp grants storage
 * permission and marks the pro product as paid by adding its SKU to a static set reached by
 * reflection. tearDown removes the SKU, stops any recording and shuts the service down, so the
 * next test starts unpaid and idle. mainPlaying waits until a station plays before building
 * ActivityMain, and record presses the record button twice around a wait for the file to grow.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.model.Record;
import com.solteria.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.solovyev.android.checkout.Purchases;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.LastFmService;

/**
 * Recording (J13, pro) with its file name rule, sharing (J14), the file provider (J26), and the
 * Player tab's artwork (artist info, J15, pro) and love control (J17).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private App app;

    /** The billing stand-in's paid products: only a test marks the pro version as paid. */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> paid() throws ReflectiveOperationException {
        // paid is a private static field, so get(null) reads it without an instance. The set
        // returned is the one Purchases holds, so adding to it changes what Purchases reports.
        java.lang.reflect.Field field = Purchases.class.getDeclaredField("paid");
        field.setAccessible(true);
        return (java.util.Set<String>) field.get(null);
    }

    @Before
    public void setUp() throws Exception {
        app = DataTestSupport.setUp();
        assertTrue(DataTestSupport.sync());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paid().add(ActivityBuyPro.SKU_PRO);
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
    }

    @After
    public void tearDown() throws Exception {
        paid().remove(ActivityBuyPro.SKU_PRO);
        app.streamRecorder.stopRecording();
        app.shutdownService();
        // The short wait lets playback end before the next test starts.
        AppHost.waitFor(2, () -> !app.isPlaying());
    }

    /**
     * Plays the station and waits up to 15 seconds until it is both playing and the current
     * station, then builds the main screen on that state.
     */
    private ActivityMain mainPlaying(int stationId) throws Exception {
        app.playStationById(stationId);
        assertTrue(AppHost.waitFor(15, () -> app.isPlaying() && app.getCurrentStation().getId() == stationId));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Records a few seconds of what plays and returns the new row. */
    private Record record(ActivityMain main) throws Exception {
        // The first press starts recording and adds a Record row. The test takes the first row, so
        // it expects the table to start empty.
        main.findViewById(R.id.player_record).performClick();
        assertTrue(app.streamRecorder.isRecording());
        Record record = DataTestSupport.db().getRecordDao().queryForAll().get(0);
        File file = new File(record.getFilePath());
        // Waiting for more than 4096 bytes shows stream data reaches the file before the second
        // press stops recording.
        assertTrue(AppHost.waitFor(10, () -> file.length() > 4096));
        main.findViewById(R.id.player_record).performClick();
        assertFalse(app.streamRecorder.isRecording());
        return record;
    }

    @Test
    public void recordingSavesThePlayingStreamListsItInRecordsAndDeletesIt() throws Exception {
        ActivityMain main = mainPlaying(101);
        Record record = record(main);

        // The name is the lower-case station name, then two-digit, two-digit and four-digit date
        // parts and a time, with .mp3 for this stream.
        assertTrue(record.getFileName(), record.getFileName().matches("radio_alfa_\\d\\d-\\d\\d-\\d{4}-\\d\\d_\\d\\d_\\d\\d\\.mp3"));
        File file = new File(record.getFilePath());
        assertEquals(record.getFileName(), file.getName());
        long size = file.length();
        // After a second of waiting the size is unchanged, so the file stopped growing once
        // recording stopped.
        AppHost.waitFor(1, () -> false);
        assertEquals(size, file.length());

        ListView list = main.recordsFragment.getView().findViewById(R.id.sfm_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((Record) list.getAdapter().getItem(0)).getTitle().startsWith("Radio_Alfa_"));

        // The row's play button hands the file to a player app through the file provider.
        list.getAdapter().getView(0, null, list).findViewById(R.id.record_play).performClick();
        // The started intent carries the view intent in EXTRA_INTENT, and that view intent holds
        // the content URI.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = view.getData();
        assertEquals("content://com.solteria.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading the URI through the content resolver yields exactly as many bytes as the
        // recorded file.
        assertEquals(size, app.getContentResolver().openInputStream(uri).readAllBytes().length);

        // The menu info names row 0 with no list view, and item 2 then deletes both the file and
        // the database row.
        main.recordsFragment.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DataTestSupport.db().getRecordDao().queryForAll().isEmpty());
    }

    @Test
    public void recordFileNameTakesTheExtensionOfTheStreamCodec() throws Exception {
        Record record = record(mainPlaying(302));
        // Station 302's stream codec gives the .ogg extension, while the record title keeps the
        // capitalised station name.
        assertTrue(record.getFileName(), record.getFileName().matches("theta_blues_[-\\d_]+\\.ogg"));
        assertEquals("Theta_Blues_", record.getTitle().substring(0, 12));
    }

    @Test
    public void playerTabArtworkOpensTheArtistScreenAndTheLoveControlLovesTheSong() throws Exception {
        // Saved credentials let loginLastFm sign in before the player starts.
        new Settings(app).putString("lastfm_login", "listener");
        new Settings(app).putString("lastfm_password", "radio123");
        app.loginLastFm();
        ActivityMain main = mainPlaying(102);
        // The wait ends once the current song is no longer Song.Empty, so it has an artist and a
        // title.
        assertTrue(AppHost.waitFor(15, () -> app.getCurrentSong() != Song.Empty));
        Song song = app.getCurrentSong();

        main.findViewById(R.id.playerImage).performClick();
        Intent artist = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityArtist.class.getName(), artist.getComponent().getClassName());
        assertEquals(song.getArtist().getName(), artist.getStringExtra("artist"));
        assertEquals(song.getTitle(), artist.getStringExtra("song"));

        main.findViewById(R.id.playerLove).performClick();
        // Loving is checked at LastFmService, which keeps loved tracks per user. The wait allows
        // time for the request to arrive.
        assertTrue(AppHost.waitFor(5, () -> LastFmService.loved.getOrDefault("listener", List.of()).stream()
                .anyMatch(play -> play.track.equals(song.getTitle()) && play.artist.equals(song.getArtist().getName()))));
    }

    @Test
    public void shareSendsTheSongPlayingNowOrSaysNoStationPlays() throws Exception {
        ActivityMain idle = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // With no station playing, share only shows a toast.
        idle.playerShare(null);
        assertEquals("No station is playing", ShadowToast.getTextOfLatestToast());

        ActivityMain main = mainPlaying(102);
        assertTrue(AppHost.waitFor(15, () -> app.getCurrentSong() != Song.Empty));
        Song song = app.getCurrentSong();
        main.findViewById(R.id.player_share).performClick();
        // The shared text is the artist, a dash and the title, and it must be one of the three
        // songs in the stream's playlist.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(song.getArtist().getName() + " - " + song.getTitle(), send.getStringExtra(Intent.EXTRA_TEXT));
        List<String> playlist = List.of("Mirela Vance - Amber Lights", "The Quiet Harbour - Northbound", "Tomas Rell - Paper Kites");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), playlist.contains(send.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
