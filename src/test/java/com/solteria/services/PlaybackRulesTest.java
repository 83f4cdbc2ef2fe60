/*
 * Tests the rules that playback follows in the running app and its player service, with stream and
 * song data served by a StubServer whose address is stored as server_address. Shared helpers
 * define "playing" and "stopped" and wait for them. Network, phone calls, headset, media buttons
 * and notification presses are simulated with Robolectric shadows and broadcasts. Other tests
 * cover which parser a station gets, the order of now-playing and scrobble calls, crash-handler
 * passthrough, audio-focus release, and StreamPlayer reading ICY titles from a local HTTP server.
 */
package com.solteria.services;

import static com.solteria.services.PlaybackTest.inPlaylist;
import static com.solteria.services.PlaybackTest.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.google.android.exoplayer2.Player;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.AntyradioSongParser;
import unnamed.EskaSongParser;
import unnamed.IcyMeta2SongParser;
import unnamed.IcyMetaSongParser;
import unnamed.ParserFactory;
import unnamed.PlsSongParser;
import unnamed.RadioZetSongParser;
import unnamed.RmfSongParser;
import unnamed.Scrobbler;
import unnamed.SongParser;
import unnamed.StreamListener;
import unnamed.StreamPlayer;
import unnamed.TubaSongParser;

/** The rules playback rests on: song history and scrobbles, the parser choice, the auto stop and resume, the toggles. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private App app;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // The running app instance is reused here, without DataTestSupport.setUp.
        app = App.getInstance();
        settings = new Settings(app);
        // The stub server is started and its address stored before any station is played, since
        // streams and song data are fetched from it.
        settings.putString("server_address", StubServer.start().address());
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
    }

    private void playing() throws Exception {
        // Creates station 101 with the icymeta parser and no third argument.
        app.playStation(station(101, "icymeta", null));
        assertTrue(AppHost.waitFor(15, this::plays));
    }

    /** Playing, the audio side too (so its broadcasts of an earlier stop are through). */
    private boolean plays() {
        return app.isPlaying() && app.isPlayerReady();
    }

    private boolean stopped() {
        // A stop counts only once all three hold, so a stop still in progress is not taken as
        // done.
        return !app.isPlaying() && !app.isPlayerReady() && app.getCurrentStation() == null;
    }

    /** Stopped, and a moment passes (stop and play run on their own threads, as a user's next press would come later). */
    private void awaitStopped() throws Exception {
        assertTrue(AppHost.waitFor(5, this::stopped));
        AppHost.waitFor(0.3, () -> false);
    }

    @Test
    public void onlyANewTitleIsScrobbledAndTheFirstOnlyStored() throws Exception {
        MediaPlayerService service = app.getPlayerService();
        List<String> calls = new ArrayList<>();
        // The private scrobbleController field is swapped for a recorder, so every call is
        // captured as text in the order it happens.
        ReflectionHelpers.setField(service, "scrobbleController", new Scrobbler() {
            public void updateNowPlaying(Song song) { calls.add("now " + song.getTitle()); }
            public void scrobble(Song song) { calls.add("scrobble " + song.getTitle()); }
            public void release() { }
        });
        String[] titles = {"Amber Lights", "Amber Lights", "Northbound", "Paper Kites"};
        // The counts trace the rules. After the first "Amber Lights" nothing is called. The
        // repeated title adds its now-playing call (1). "Northbound" adds its now-playing and the
        // scrobble of "Amber Lights" (3). "Paper Kites" adds its own now-playing and the scrobble
        // of "Northbound" (5).
        int[] callsAfter = {0, 1, 3, 5};
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            int count = callsAfter[i];
            app.sendBroadcast(new Intent("com.solteria:audio:stream_meta_data").putExtra("ARTIST", "Mirela Vance").putExtra("TITLE", title));
            // Each step waits for both the new title and the exact call count, so a call arriving
            // late or too many calls fail the step.
            assertTrue(AppHost.waitFor(5, () -> title.equals(service.getCurrentSong().getTitle()) && calls.size() == count));
        }
        assertEquals(List.of("now Amber Lights", "now Northbound", "scrobble Amber Lights", "now Paper Kites", "scrobble Northbound"), calls);
    }

    @Test
    public void theStationsParserGivesTheSongAndUnknownNamesReadIcyMeta() throws Exception {
        // Each known parser name maps to its class; "custom" is not a known name and must fall
        // back to the icymeta parser, like the first entry.
        String[] names = {"icymeta", "icymeta2", "antyradio", "radiozet", "pls", "tuba", "rmf", "eska", "custom"};
        Class<?>[] types = {IcyMetaSongParser.class, IcyMeta2SongParser.class, AntyradioSongParser.class, RadioZetSongParser.class,
                PlsSongParser.class, TubaSongParser.class, RmfSongParser.class, EskaSongParser.class, IcyMetaSongParser.class};
        for (int i = 0; i < names.length; i++) {
            // Station ids 300 to 308 are used, with the parser name and id carried in the URL path
            // and query.
            Station station = station(300 + i, names[i], "http://nowplaying/" + names[i] + "/" + (300 + i) + "?id=" + (300 + i));
            // ORMLite foreign objects can hold only their id, so the parser row is refreshed to
            // load its fields before the factory reads them.
            OpenHelperManager.getHelper(app, DatabaseHelper.class).getParserDao().refresh(station.getParser());
            SongParser parser = new ParserFactory().createParser(station);
            assertEquals(names[i], types[i], parser.getClass());
            Song song = parser.parse(station);
            // The parsed artist and title must match a song in the stub playlist.
            assertTrue(names[i] + ": " + song, inPlaylist(song.getArtist().getName() + " - " + song.getTitle()));
        }
    }

    @Test
    public void connectivityLossStopsAndItsReturnRestartsWifiOnlyWaitingForWifi() throws Exception {
        playing();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Losing the network (no active network) must stop playback.
        connect(connectivity, null);
        awaitStopped();
        // A mobile network coming back restarts playback when wifi_only is off.
        connect(connectivity, ConnectivityManager.TYPE_MOBILE);
        assertTrue(AppHost.waitFor(15, this::plays));
        // The user's own stop after that restart is kept through the next network change.
        PlaybackTest.notification().findViewById(R.id.notification_play_button).performClick();
        awaitStopped();
        connect(connectivity, ConnectivityManager.TYPE_MOBILE);
        // The test asserts playback does not start within a second of the network change.
        assertFalse(AppHost.waitFor(1, app::isPlaying));

        playing();
        // With wifi_only on, a returning mobile network must not restart playback; only Wi-Fi
        // does.
        settings.putBoolean("wifi_only", true);
        connect(connectivity, null);
        awaitStopped();
        connect(connectivity, ConnectivityManager.TYPE_MOBILE);
        assertFalse(AppHost.waitFor(1, app::isPlaying));
        connect(connectivity, ConnectivityManager.TYPE_WIFI);
        assertTrue(AppHost.waitFor(15, this::plays));
    }

    @Test
    public void wifiOnlyTheWifiReceiverStopsOnWifiLossAndResumesOnItsReturn() throws Exception {
        settings.putBoolean("wifi_only", true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set to Wi-Fi before playing, without a connectivity broadcast, so
        // playback starts under wifi_only.
        network(connectivity, ConnectivityManager.TYPE_WIFI);
        playing();
        network(connectivity, ConnectivityManager.TYPE_MOBILE);
        // Only the Wi-Fi state broadcast is sent here, so the stop must come from the Wi-Fi
        // receiver and not the connectivity one.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        awaitStopped();
        network(connectivity, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(AppHost.waitFor(15, this::plays));
    }

    private void connect(ConnectivityManager connectivity, Integer type) {
        // The network info is changed first, so receivers of the broadcast read the new state.
        network(connectivity, type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void network(ConnectivityManager connectivity, Integer type) {
        // A null type means no active network; any other type becomes a connected, available
        // NetworkInfo of that type with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aPhoneCallPausesAndItsEndResumes() throws Exception {
        playing();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must stop playback, and returning to idle must bring it back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        awaitStopped();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppHost.waitFor(15, this::plays));
    }

    @Test
    public void notificationMediaButtonAndHeadsetToggle() throws Exception {
        playing();
        // The notification's play button toggles playback, first stopping it, then starting it
        // again.
        PlaybackTest.notification().findViewById(R.id.notification_play_button).performClick();
        awaitStopped();
        PlaybackTest.notification().findViewById(R.id.notification_play_button).performClick();
        assertTrue(AppHost.waitFor(15, this::plays));

        // An ACTION_DOWN play/pause key sent straight to MusicIntentReceiver toggles playback like
        // the notification button.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MusicIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(button);
        awaitStopped();
        app.sendBroadcast(button);
        assertTrue(AppHost.waitFor(15, this::plays));

        Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        app.sendBroadcast(unplugged);
        // Unplugging the headset (state 0) must leave playback running while stopPlayHeadSetOff is
        // off.
        assertFalse(AppHost.waitFor(1, () -> !app.isPlaying()));
        settings.putBoolean("stopPlayHeadSetOff", true);
        app.sendBroadcast(unplugged);
        // With stopPlayHeadSetOff on, the same unplug broadcast stops playback.
        assertTrue(AppHost.waitFor(5, this::stopped));
    }

    @Test
    public void servicesPassACrashOnAndTheirEndGivesUpAudioFocus() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is installed before the services are created, so any handler they
        // install sits on top of it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        ServiceController<AudioPlayerService> audio = Robolectric.buildService(AudioPlayerService.class).create();
        // Stays null unless the service was built, so the finally block knows whether it must be
        // stopped.
        ServiceController<ExternalService> external = null;
        station(103, "icymeta", null);
        // The external service is expected to start station 103, stored as the last station.
        settings.putInt("lastStation", 103);
        try {
            new StreamPlayer();
            external = Robolectric.buildService(ExternalService.class).create();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The crash must reach the recording handler exactly once, so each handler the
            // services installed passed it on without duplicating it.
            assertEquals(List.of(crash), reported);
        } finally {
            // The system handler is restored first, so later tests do not record into this list
            // even if a cleanup step fails.
            Thread.setDefaultUncaughtExceptionHandler(system);
            audio.destroy();
            if (external != null) {
                // The wait result is ignored; the service is stopped and destroyed either way.
                AppHost.waitFor(5, external.get()::isPlaying);
                external.get().stopStation(true);
                awaitStopped();
                external.destroy();
            }
        }
        // Ending the services must have given up audio focus, which shows as a last abandoned
        // focus listener.
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aNewPlayerIsIdleStopsAndReadsTheTitleAfterUntitledMetadata() throws Exception {
        List<String> titles = new ArrayList<>();
        StreamPlayer player = new StreamPlayer();
        player.setListener(new StreamListener() {
            public void onStreamError() { }
            public void onStreamReady() { }
            public void onStreamStarted() { }
            public void onMetadata(String artist, String title) { titles.add(artist + " - " + title); }
        });
        // A new player is idle, and stop() on an idle player is expected to be harmless.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        player.stop();
        // Port 0 lets the system pick a free local port, which is read back for the stream URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", PlaybackRulesTest::untitledThenTitledStream);
        server.start();
        try {
            player.play("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The first metadata block has no title, so the player must still report the later
            // "Band - Song" block.
            assertTrue(AppHost.waitFor(15, () -> titles.contains("Band - Song")));
        } finally {
            // Resetting the player before stopping the server ends its reads, so stop(0) does not
            // wait on an open stream.
            player.reset();
            server.stop(0);
        }
    }

    /** Silent MP3 with ICY metadata every 8192 bytes: first a block with no title, then "Band - Song". */
    private static void untitledThenTitledStream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-metaint", "8192");
        // A response length of 0 means chunked transfer, so the body has no set length and is
        // written block by block.
        exchange.sendResponseHeaders(200, 0);
        byte[] audio = new byte[8192];
        // The same four header bytes are placed every 104 bytes, with zeros between; the i + 3
        // bound keeps each header inside the 8192 bytes, giving 79 headers (i = 0 to 8112).
        for (int i = 0; i + 3 < audio.length; i += 104) {
            audio[i] = (byte) 0xFF; audio[i + 1] = (byte) 0xFB; audio[i + 2] = (byte) 0x10; audio[i + 3] = (byte) 0xC4;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            // Twenty blocks are written, each 8192 audio bytes followed by one metadata block,
            // matching the icy-metaint header.
            for (int block = 0; block < 20; block++) {
                out.write(audio);
                byte[] text = (block == 0 ? "StreamUrl='';" : "StreamTitle='Band - Song';").getBytes(StandardCharsets.UTF_8);
                // In ICY metadata the first byte gives the length in 16-byte units, so 2 means 32
                // text bytes follow. Both texts fit ("StreamTitle='Band - Song';" is 26 bytes),
                // and the rest of the array stays zero as padding.
                byte[] meta = new byte[1 + 32];
                meta[0] = 2;
                System.arraycopy(text, 0, meta, 1, text.length);
                out.write(meta);
            }
        } catch (IOException e) {
            // the player went away
        }
    }
}
