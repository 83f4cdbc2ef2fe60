/*
 * Robolectric tests that drive the app's Last.fm features against the stub LastFmService and read
 * the results from the stub's static maps (scrobbles, nowPlaying, loved) and from the app's
 * screens. Each test starts from the app returned by DataTestSupport.setUp(). Helpers log in
 * through the real settings screen, broadcast stream metadata, and read list rows from the tracks
 * screen's fragments. Loading runs in the background, so the tests poll with waitFor before
 * asserting and idle the main looper where posted UI work must finish first.
 */
package com.solteria.fragments;

import static com.solteria.DataTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.activities.ActivityArtist;
import com.solteria.activities.ActivityTracks;
import com.solteria.activities.PreferencesActivity;
import com.solteria.model.Artist;
import com.solteria.model.Song;
import com.solteria.notifications.NotificationIntentReceiver;
import com.solteria.services.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.LastFmService;
import unnamed.RadioService;
import unnamed.ScrobblerBackend;

/** Last.fm: login (J17), scrobbling and love (J17), tracks (J16), artist info (J15). */
@RunWith(RobolectricTestRunner.class)
public class LastFmTest {

    /**
     * Replaced for every test by setUp, so state set on the app in one test does not carry into
     * the next.
     */
    private App app;
    /**
     * Preferences written through this are the same ones the screens and the app read back.
     */
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // Settings is built only after this returns, because it wraps the app that setUp prepares.
        app = DataTestSupport.setUp();
        settings = new Settings(app);
    }

    /** Types login and password into the settings screen, as the user does; returns the login preference. */
    private EditTextPreference logInFromSettings(String login, String password) throws Exception {
        // The data sync must succeed before the settings screen is built; if it fails, the test
        // stops here rather than at a confusing later assertion.
        assertTrue(DataTestSupport.sync());
        // An alarm station is stored before the settings screen is built, so the screen opens with
        // that value already present.
        settings.putString("alarm_radio_station", "101");
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The settings fragment is looked up through the framework fragment manager by its layout
        // id, unlike the tracks and artist screens, which use the support manager.
        PreferencesFragment fragment = (PreferencesFragment) activity.getFragmentManager().findFragmentById(R.id.preferences_fragment);
        EditTextPreference loginPreference = (EditTextPreference) fragment.findPreference("lastfm_login");
        // The login is set before the password; setText stores each value as the preference's own
        // text.
        loginPreference.setText(login);
        ((EditTextPreference) fragment.findPreference("lastfm_password")).setText(password);
        // Idling the main looper runs the work posted by the login attempt, such as the toast and
        // the summary change, before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return loginPreference;
    }

    private void sendMetadata(String artist, String title) {
        // setPackage limits delivery to this app's own receivers; the action and the ARTIST and
        // TITLE extras match what the player service listens for.
        app.sendBroadcast(new Intent("com.solteria:audio:stream_meta_data").setPackage(app.getPackageName())
                .putExtra("ARTIST", artist).putExtra("TITLE", title));
    }

    /**
     * Returns the first support fragment of the requested type, for example fragment(tracks,
     * RecentTracksFragment.class); if none is attached it throws an AssertionError that names the
     * missing class.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Each row view is built fresh from the adapter with getView(i, null, list), so the result
     * lists every adapter item, including those not laid out on screen, in adapter order.
     */
    private static List<String> rows(Fragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.sfm_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_image_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void loginWithAKnownUserSetsTheSessionAndTheSummary() throws Exception {
        // "listener" with "radio123" is a login the stub service accepts.
        EditTextPreference login = logInFromSettings("listener", "radio123");

        assertEquals("listener", app.getSession().getUsername());
        assertEquals(app.getString(R.string.pref_last_fm_logged_summary), login.getSummary());
        assertEquals(app.getString(R.string.pref_last_fm_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheFailureToast() throws Exception {
        EditTextPreference login = logInFromSettings("listener", "wrong");

        // After a refused login, no session exists and the preference summary must not claim a
        // logged-in state.
        assertNull(app.getSession());
        assertEquals(app.getString(R.string.pref_last_fm_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getString(R.string.pref_last_fm_logged_summary).equals(login.getSummary()));
    }

    @Test
    public void songChangeScrobblesThePreviousSongAndLoveAddsTheCurrentOne() throws Exception {
        logInFromSettings("listener", "radio123");
        // The player service must be running before metadata is broadcast, because it is the one
        // that reads it.
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
        MediaPlayerService service = app.getPlayerService();

        // The artist is sent in lower case here, but the recent list checked below still expects
        // "Daft Punk - Digital Love".
        sendMetadata("daft punk", "Digital Love");
        // Waiting until the first song is current makes the next broadcast a song change rather
        // than part of the same update.
        waitFor(() -> service.getCurrentSong() != null && "Digital Love".equals(service.getCurrentSong().getTitle()));
        sendMetadata("Daft Punk", "Harder Better Faster Stronger");
        // The scrobble for "listener" appears only after the second song replaces the first, while
        // nowPlaying then holds the second title.
        waitFor(() -> LastFmService.scrobbles.containsKey("listener"));
        assertEquals("Harder Better Faster Stronger", LastFmService.nowPlaying.get("listener").track);

        // The favourite action from the notification loves the song that is current at that
        // moment, the second one, as the loved row checks.
        new NotificationIntentReceiver().onReceive(app, new Intent("com.solteria.notifications.ACTION_FAV"));
        waitFor(() -> LastFmService.loved.containsKey("listener"));

        ActivityTracks tracks = Robolectric.buildActivity(ActivityTracks.class).setup().get();
        RecentTracksFragment recent = fragment(tracks, RecentTracksFragment.class);
        LovedTracksFragment loved = fragment(tracks, LovedTracksFragment.class);
        // Both fragments load on their own, so the test waits until recent has at least the two
        // played songs and loved has at least one row; the newest song comes first in recent.
        waitFor(() -> rows(recent).size() >= 2 && !rows(loved).isEmpty());
        assertEquals("Daft Punk - Harder Better Faster Stronger", rows(recent).get(0));
        assertEquals("Daft Punk - Digital Love", rows(recent).get(1));
        assertEquals("Daft Punk - Harder Better Faster Stronger", rows(loved).get(0));
    }

    @Test
    public void tracksScreenLoadsSixtyAPageAndTheNextPageOnScroll() throws Exception {
        List<LastFmService.Play> plays = new ArrayList<>();
        // The plays are added from Song 70 down to Song 1, with timestamps 1600000000 + i, so Song
        // 70 is the newest and is expected first.
        for (int i = 70; i >= 1; i--) plays.add(new LastFmService.Play("Nina Simone", "Song " + i, 1600000000L + i));
        LastFmService.scrobbles.put("nightowl", plays);
        settings.putString("lastfm_login", "nightowl");
        settings.putString("lastfm_password", "moonlight");
        // The credentials are stored directly and a login is started, without going through the
        // settings screen.
        app.loginLastFm();

        ActivityTracks tracks = Robolectric.buildActivity(ActivityTracks.class).setup().get();
        RecentTracksFragment recent = fragment(tracks, RecentTracksFragment.class);
        // The first page has 60 rows, Song 70 down to Song 11.
        waitFor(() -> rows(recent).size() == 60);
        assertEquals("Nina Simone - Song 70", rows(recent).get(0));

        ListView list = recent.getView().findViewById(R.id.sfm_listview);
        // This is the standard scroll callback (first visible 50, 10 visible, 60 total); 50 + 10
        // reaches the end, so the next page is requested and appends the last 10 plays, with Song
        // 10 at row 60.
        recent.onScroll(list, 50, 10, 60);
        waitFor(() -> rows(recent).size() == 70);
        assertEquals("Nina Simone - Song 10", rows(recent).get(60));
        // Scrolling to the end of all 70 rows again must not add rows; the sleep and looper idle
        // give any further load time to show up before the count is checked.
        recent.onScroll(list, 60, 10, 70);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(70, rows(recent).size());
    }

    @Test
    public void withoutASessionTracksAskForTheLoginAndNothingIsScrobbled() throws Exception {
        // With no session, opening the tracks screen shows a dialog asking for the Last.fm login
        // instead of loading lists.
        Robolectric.buildActivity(ActivityTracks.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.last_fm_error_info), shadowOf(dialog).getMessage());

        Song song = new Song("id", new Artist("Nobody Known"), null, "Unheard");
        // Both calls are made without a session; the stub must then hold no now-playing entry with
        // this title.
        new ScrobblerBackend(app).updateNowPlaying(song);
        new ScrobblerBackend(app).scrobble(song, 1600000000);
        assertTrue(LastFmService.nowPlaying.values().stream().noneMatch(play -> play.track.equals("Unheard")));
    }

    /**
     * The artist screen reads the artist and song names from these two extras.
     */
    private ActivityArtist artistScreen(String artist, String song) {
        Intent intent = new Intent(app, ActivityArtist.class).putExtra("artist", artist).putExtra("song", song);
        return Robolectric.buildActivity(ActivityArtist.class, intent).setup().get();
    }

    private static TextView lyrics(ActivityArtist artist) {
        return fragment(artist, LyricsFragment.class).getView().findViewById(R.id.activity_artist_info_text);
    }

    @Test
    public void artistScreenShowsWikiLyricsFromTheAddOnOrItsQuestionAndVideos() throws Exception {
        // For this artist and song, the lyrics text must come to start with the line below.
        TextView known = lyrics(artistScreen("Mirela Vance", "Amber Lights"));
        waitFor(() -> known.getText().toString().startsWith("Amber lights along the bay,"));

        ActivityArtist artist = artistScreen("Daft Punk", "One More Time");
        TextView wiki = fragment(artist, ArtistInfoFragment.class).getView().findViewById(R.id.activity_artist_info_text);
        waitFor(() -> wiki.getText().toString().contains("French electronic music duo"));
        // The wiki text and the "no lyrics" message come from the same screen: the artist is
        // known, but this song has no lyrics.
        waitFor(() -> lyrics(artist).getText().toString().equals(app.getString(R.string.no_lyrics)));

        // With the add-on package removed, a new artist screen shows no_data at once, without
        // waiting, and raises a dialog with the lirycs_pro_info message.
        shadowOf(app.getPackageManager()).removePackage("com.solteria.extra");
        assertEquals(app.getString(R.string.no_data), lyrics(artistScreen("Daft Punk", "One More Time")).getText().toString());
        assertEquals(app.getString(R.string.lirycs_pro_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((ViewPager) artist.findViewById(R.id.pager)).setCurrentItem(2);
        // Switching the pager to the third page and idling lets that page's video fragment be
        // created and attached.
        shadowOf(Looper.getMainLooper()).idle();
        VideoGridFragment videos = fragment(artist, VideoGridFragment.class);
        ViewFlipper flipper = videos.getView().findViewById(R.id.activity_artist_info_viewflipper);
        // The flipper moves to its second child once the videos have loaded; the grid must then
        // hold two entries.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        GridView grid = videos.getView().findViewById(R.id.activity_artist_info_grid);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void lyricsStopWaitingForAnAddOnServiceThatNeverComesWhenTheScreenCloses() throws Exception {
        // Binding to the add-on's service action is declared unbindable, so the lyrics screen
        // waits for a connection that never arrives and keeps showing the loading text.
        shadowOf(app).declareActionUnbindable(RadioService.DESCRIPTOR);
        Intent intent = new Intent(app, ActivityArtist.class).putExtra("artist", "Daft Punk").putExtra("song", "One More Time");
        ActivityController<ActivityArtist> screen = Robolectric.buildActivity(ActivityArtist.class, intent).setup();
        assertEquals(app.getString(R.string.loading), lyrics(screen.get()).getText().toString());
        // The screen goes through pause, stop and destroy; closing it must release the lyrics
        // wait.
        screen.pause().stop().destroy();
        // The next task of the app's serial queue runs.
        AsyncTask<Void, Void, Boolean> next = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }
        };
        // execute() with no executor uses AsyncTask's serial queue, so this task runs only if
        // nothing ahead of it is still blocked; otherwise get() times out after 5 seconds and the
        // test fails.
        assertTrue(next.execute().get(5, TimeUnit.SECONDS));
    }
}
