/*
 * Main screen of the radio player: it builds a navigation drawer, hosts MainFragment in its
 * container and wires the play, favourite, record and share buttons to the App singleton and to
 * the station and record tables. Button state comes from updatePlayerButtons, which runs on start,
 * on resume and on each StationHolder, StationChangedEvent or RefreshEvent that EventBus delivers
 * while the activity is registered, between onStart and onStop. Drawer choices are not launched at
 * once: openSection stores a pending intent and closes the drawer, and the drawer-closed listener
 * then starts that intent with a shared-element transition. The DAOs come from a helper obtained
 * in onCreate and released in onDestroy.
 */
package com.solteria.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.heinrichreimersoftware.materialdrawer.DrawerFrameLayout;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.StationChangedEvent;
import com.solteria.StationHolder;
import com.solteria.fragments.ActivitySupport;
import com.solteria.fragments.MainFragment;
import com.solteria.fragments.RecordsFragment;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Record;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.solteria.model.Stream;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.Logger;
import de.greenrobot.event.EventBus;
import unnamed.VersionChecker;
import unnamed.NewVersionNotifier;

public class ActivityMain extends CoreFragmentMenuActivity {
    /**
     * Log tag passed to Logger and Log, taken from the class name.
     */
    private static String TAG = ActivityMain.class.getSimpleName();
    /**
     * Not assigned within this class; playerRecord refreshes it after saving a new record, and any
     * exception from that call is logged rather than thrown.
     */
    public RecordsFragment recordsFragment;
    /**
     * Player controls looked up in onCreate; updatePlayerButtons and the event handlers swap their
     * drawables to show play state and favourite state.
     */
    ImageView playButton, favButton, recordButton, shareButton;
    private DatabaseHelper databaseHelper;
    private Dao<Station, Integer> stationDao;
    private Dao<Record, Integer> recordDao;
    private TableRow toolboxRow;
    private TableLayout toolboxTable;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar2;
    /**
     * Cleared by setupOnce on its first call, so the version check and the new-version notice run
     * at most once per activity instance.
     */
    private boolean setupPending = true;
    /**
     * Intent picked from the drawer, held until the drawer-closed listener starts it and sets this
     * back to null; a second pick before the drawer closes replaces the first.
     */
    private Intent pendingIntent = null;
    /**
     * True from onPreExecute to onPostExecute of StopPlaybackTask; playerPlay reads it so a second
     * tap while a stop is in progress does not queue another stop task.
     */
    private boolean isStopping = false;

    /**
     * Stops the playback in the background.
     */
    private class StopPlaybackTask extends AsyncTask {

        /**
         * Runs off the main thread, so stopping the player does not block the UI.
         */
        @Override
        protected Object doInBackground(Object[] args) {
            App.getInstance().stopPlayback(true);
            return null;
        }


        /**
         * Back on the main thread: clears the stopping flag, then posts a StationChangedEvent with
         * no station so registered subscribers, such as this activity while started, refresh their
         * controls.
         */
        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            isStopping = false;
            EventBus.getDefault().post(new StationChangedEvent(null));

        }

        /**
         * Runs on the main thread before the background work starts, so the flag is already set if
         * playerPlay is tapped again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isStopping = true;
        }
    }

    /**
     * Called on the main thread by EventBus for a StationHolder post. The star comes from the
     * holder's station when it has one, and the play button is then set to the pause icon whatever
     * updatePlayerButtons chose, so after this handler it always shows pause.
     */
    public void onEventMainThread(StationHolder sh) {
        updatePlayerButtons();
        if (sh.getStation() != null) {
            favButton.setImageDrawable(sh.getStation().isFavourite() ? getResources().getDrawable(R.drawable.rating_important) : getResources().getDrawable(R.drawable.rating_not_important));
        }
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.av_pause_over_video));

    }

    /**
     * This event and RefreshEvent below only trigger a full refresh of the player buttons from App
     * state.
     */
    public void onEventMainThread(StationChangedEvent event) {
        updatePlayerButtons();

    }

    public void onEventMainThread(RefreshEvent event) {
        updatePlayerButtons();

    }


    /**
     * Play versus pause comes from isPlaying, and the favourite flag is re-read from the station
     * table rather than from the in-memory station, so flags saved by playerFav show up. When
     * nothing plays, the star is first reset and then overwritten from the database if a current
     * station is still set.
     */
    private void updatePlayerButtons() {

        if (App.getInstance().isPlaying()) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.av_pause_over_video));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.av_play_over_video));
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.rating_not_important));
        }

        if (App.getInstance().getCurrentStation() != null) {
            try {
                // queryForId returns null when the station row has been deleted; calling
                // isFavourite on it throws the NullPointerException handled below, which is logged
                // at info level and leaves the star as set above.
                if (stationDao.queryForId(App.getInstance().getCurrentStation().getId()).isFavourite()) {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.rating_important));
                } else {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.rating_not_important));
                }

            } catch (SQLException e) {
                Logger.error(TAG, "Refresh data error", e);
            } catch (NullPointerException ep) {
                Logger.info(TAG, "Trying to play deleted station", ep);
            }
        }

    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity reaches STARTED as the Activity Result API requires; the callback receives a
     * Boolean for the single permission requested.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onStoragePermissionResult(granted));

    /**
     * On grant, calls playerRecord again with the record button so the user's original tap goes
     * ahead; on denial only a long toast is shown and nothing is recorded.
     */
    private void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            playerRecord(recordButton);
        } else {
            Toast.makeText(this, R.string.toast_missing_storage_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the given activity with a scene transition that shares the play button, the lower
     * toolbar and, when the layout has it, the player artwork, under transition names from string
     * resources that the target activity has to use too for the views to match. playButton and
     * toolbar2 are both set in onCreate before any caller can run.
     */
    private void startWithTransition(Intent intent) {
        View sharedView = findViewById(R.id.playerImage);
        List<Pair<View, String>> pairList = new ArrayList<>();
        View navigationBar = this.findViewById(android.R.id.navigationBarBackground);
        View decorView = getWindow().getDecorView();
        View statusBarView = decorView.findViewById(android.R.id.statusBarBackground);
        View decorNavigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
        int actionBarContainerId = getResources().getIdentifier("action_bar_container", "id", "android");
        View decorActionBarContainer = decorView.findViewById(actionBarContainerId);
        pairList.add(Pair.create(playButton, getString(R.string.transition_control_button)));
        pairList.add(Pair.create(toolbar2, getString(R.string.transition_toolbar)));
        // The artwork view may be absent from the current layout, so it is only paired when found.
        if (sharedView != null) {
            pairList.add(Pair.create(sharedView, getString(R.string.transition_artwork)));
        }

        ContextCompat.startActivity(ActivityMain.this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityMain.this,
                pairList.toArray(new Pair[pairList.size()])).toBundle());
    }

    /**
     * Sets up the Navigation Drawer and its items.
     */
    private void setupNavigationDrawer() {
        // drawerLayout is not declared in this class and is assigned here, so onKeyUp and
        // scheduleNavigation depend on this method having run from onCreate.
        drawerLayout = (DrawerFrameLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to toolbar2, so toolbar2 must already be assigned; the two
        // string ids are the open and close accessibility descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar2, R.string.app_name, R.string.app_name) {
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Second listener whose only job is deferred navigation: the screen picked in the drawer
        // is started once the drawer has fully closed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                Log.e(TAG, "Drawer closed");
                if (pendingIntent != null) {
                    startWithTransition(pendingIntent);
                    // Cleared after use, so a later close with no new selection does not open the
                    // same screen again.
                    pendingIntent = null;
                }
            }
        });

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        // Same view as drawerLayout, looked up again as a local for adding the profile and the
        // items.
        final DrawerFrameLayout drawer = (DrawerFrameLayout) findViewById(R.id.drawer_layout);

        drawer.c0(getThemeAttrColor(android.R.attr.windowBackground));

        // Add header at the top of the drawer
        DrawerProfile drawerHeader = new DrawerProfile();
        drawerHeader.setName("");
        drawerHeader.setDescription("");

        // The header profile has an empty name and description.
        drawer.addProfile(drawerHeader);



        // Add first item
        DrawerItem mainPage = new DrawerItem();
        mainPage.setImage(getResources().getDrawable(R.drawable.ic_radio));
        mainPage.setTextPrimary(getString(R.string.navigation_my_stations));
        // Section items route through openSection, which applies the pro check and schedules the
        // launch for when the drawer closes.
        mainPage.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(ActivityMyStations.class);
            }
        });
        drawer.addItem(mainPage);


        DrawerItem tracks = new DrawerItem();
        tracks.setImage(getResources().getDrawable(R.drawable.ic_my_library_music));
        tracks.setTextPrimary(getString(R.string.navigation_tracks));
        tracks.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(ActivityTracks.class);
            }
        });
        drawer.addItem(tracks);


        DrawerItem remoteCategories = new DrawerItem();
        remoteCategories.setImage(getResources().getDrawable(R.drawable.ic_list));
        remoteCategories.setTextPrimary(getString(R.string.navigation_remote_categories));
        remoteCategories.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(ActivityRemoteCategories.class);
            }
        });
        drawer.addItem(remoteCategories);


        DrawerItem equalizer = new DrawerItem();
        equalizer.setImage(getResources().getDrawable(R.drawable.ic_equalizer));
        equalizer.setTextPrimary(getString(R.string.navigation_equalizer));
        equalizer.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(EqualizerActivity.class);
            }
        });
        drawer.addItem(equalizer);


        DrawerItem contact = new DrawerItem();
        contact.setImage(getResources().getDrawable(R.drawable.ic_message_grey));
        contact.setTextPrimary(getString(R.string.navigation_contact));
        contact.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(ActivitySupport.class);
            }
        });
        drawer.addItem(contact);


        DrawerItem proVersion = new DrawerItem();
        proVersion.setImage(getResources().getDrawable(R.drawable.ic_shop));
        proVersion.setTextPrimary(getString(R.string.navigation_pro_version));
        proVersion.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(ActivityBuyPro.class);
            }
        });
        drawer.addItem(proVersion);


        DrawerItem theme = new DrawerItem();
        theme.setImage(getResources().getDrawable(R.drawable.ic_palette_grey600_36dp));
        theme.setTextPrimary(getString(R.string.navigation_motive));
        theme.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                // Flips the stored theme, then finishes this instance and starts a new one with
                // CLEAR_TOP and NEW_TASK, so the recreated screen is built with the toggled theme
                // and only that one remains.
                ActivityMain.this.theme.toggleTheme();
                finish();
                Intent intent = new Intent(ActivityMain.this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });
        drawer.addItem(theme);

        DrawerItem exit = new DrawerItem();
        exit.setImage(getResources().getDrawable(R.drawable.ic_exit_to_app));
        exit.setTextPrimary(getString(R.string.navigation_exit));
        exit.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                // Moves the whole task to the back, then asks the App to shut down completely.
                moveTaskToBack(true);
                App.getInstance().exitCompletely();
            }
        });
        drawer.addItem(exit);

        DrawerItem settings = new DrawerItem();
        settings.setImage(getResources().getDrawable(R.drawable.ic_settings));
        settings.setTextPrimary(getString(R.string.navigation_settings));
        settings.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, int position, int subPosition) {
                openSection(PreferencesActivity.class);
            }
        });
        // Added through addFixedItem instead of addItem, unlike every other entry in the drawer.
        drawer.addFixedItem(settings);

    }

    /**
     * Shares currently played song via implicit intent.
     */
    private void shareNowPlaying() {
        // Only the current station is checked; the share text is built from the current song as
        // artist, a spaced dash and title, so artist Foo and title Bar give "Foo - Bar".
        // Exceptions while building it reach playerShare, which shows an error toast.
        if (App.getInstance().getCurrentStation() != null) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = App.getInstance().getCurrentSong().getArtist().getName() + " - " + App.getInstance().getCurrentSong().getTitle();

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.recommend));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            // Wrapped in a chooser, so the user picks the target app each time under the share
            // title.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_share_title)));
        } else {
            Toast.makeText(this, getString(R.string.no_station_is_playing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens section from navigation drawer.
     *
     * @param clazz
     *            to open in intent.
     */
    private void openSection(Class<? extends Activity> clazz) {
        // Non-pro users get a toast instead of the equalizer, tracks and my-stations sections;
        // every other section, including settings, support and the pro purchase screen, is
        // scheduled normally.
        if (!analyticsSettings.isProVersion()) {
            if (clazz == EqualizerActivity.class) {
                Toast.makeText(this, getString(R.string.pro_only_info), Toast.LENGTH_SHORT).show();
                return;
            } else if (clazz == ActivityTracks.class) {
                Toast.makeText(this, getString(R.string.pro_only_info), Toast.LENGTH_SHORT).show();
                return;
            } else if (clazz == ActivityMyStations.class) {
                Toast.makeText(this, getString(R.string.pro_only_info), Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // Gravity.LEFT matches the side that the menu key opens in onKeyUp.
        scheduleNavigation(clazz, Gravity.LEFT);
    }

    /**
     * Starts navigation after drawer gets closed.
     *
     * @param clazz
     *            Activity class to open next.
     * @param gravity
     *            for drawerLayout
     */
    private void scheduleNavigation(Class<? extends Activity> clazz, int gravity) {
        // The intent is stored before closeDrawer, so the drawer-closed listener finds it when the
        // drawer finishes closing.
        pendingIntent = new Intent(ActivityMain.this, clazz);
        drawerLayout.closeDrawer(gravity);
    }

    /**
     * Runs VersionChecker and NewVersionNotifier behind the setupPending guard; onCreate calls it
     * as its last step.
     */
    protected void setupOnce() {
        if (setupPending) {
            setupPending = false;
            new VersionChecker(this).check(
                    this);
            new NewVersionNotifier(this).notifyIfNewer();
        }
    }

    @Override
    protected void injectDependencies() {
        // Delegates injection into this activity to the object that App.getTracker returns for
        // this context.
        App.getTracker(this).inject(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ErrorReporter.log("onCreate");
        // The layout has to be set before any findViewById below, and toolbar2 has to be found
        // before setupNavigationDrawer builds the drawer toggle with it.
        setContentView(R.layout.activity_main);

        setupToolbarWithElevation(false);
        this.toolbar2 = (Toolbar) findViewById(R.id.toolbar);

        setupNavigationDrawer();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainFragment mainFragment = new MainFragment();

        // replace removes whatever fragments the container already holds, so a recreated activity
        // shows one fresh MainFragment rather than two stacked ones.
        transaction.replace(R.id.activity_main_fragment_container, mainFragment);
        transaction.commit();

        App.getInstance().setPendingState();
        // OpenHelperManager counts helper users; the matching releaseHelper is in onDestroy, and
        // both DAOs used by the button handlers come from this helper.
        databaseHelper = OpenHelperManager.getHelper(ActivityMain.this, DatabaseHelper.class);
        stationDao = databaseHelper.getStationDao();
        recordDao = databaseHelper.getRecordDao();

        playButton = this.findViewById(R.id.player_play);
        favButton = this.findViewById(R.id.player_fav);
        recordButton = this.findViewById(R.id.player_record);
        shareButton = this.findViewById(R.id.player_share);
        toolboxRow = (TableRow) findViewById(R.id.player_toolbox);
        toolboxTable = (TableLayout) findViewById(R.id.player_toolboxTable);
        // Non-pro users get the record button hidden and detached from its row, and the row and
        // table are invalidated so they redraw without it. The field still holds the detached
        // view, so the tint below and the permission callback have a non-null target.
        if (!analyticsSettings.isProVersion()) {
            recordButton.setVisibility(View.GONE);
            toolboxRow.removeView(recordButton);
            toolboxRow.invalidate();
            toolboxTable.invalidate();

        }

        // Tints all four controls solid white: alpha 255 and red, green and blue 255 each.
        playButton.setColorFilter(Color.argb(255, 255, 255, 255));
        favButton.setColorFilter(Color.argb(255, 255, 255, 255));
        recordButton.setColorFilter(Color.argb(255, 255, 255, 255));
        shareButton.setColorFilter(Color.argb(255, 255, 255, 255));

        // Autoplay runs on a plain thread, so starting the last station does not block onCreate;
        // it is skipped when autoplay is off or something is already playing.
        new Thread() {
            @Override
            public void run() {
                if (App.getInstance().isAutoplayEnabled() && !App.getInstance().isPlaying()) {
                    App.getInstance().playLastStationIfAllowed();
                }
            }
        }.start();

        setupOnce();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Balances getHelper from onCreate; the DAOs must not be used after this.
        OpenHelperManager.releaseHelper();

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the left drawer and the event is consumed; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Category list and search open with the shared-element transition; other items fall
        // through to the base class.
        if (item.getItemId() == R.id.action_list) {
            i = new Intent();
            i.setClass(this, ActivityCategory.class);
        } else if (item.getItemId() == R.id.action_search) {
            i = new Intent(this, ActivitySearch.class);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startWithTransition(i);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorReporter.log("onResume");
        // The refresh on resume picks up playback changes made while another activity was in
        // front.
        updatePlayerButtons();

    }

    @Override
    public void onStart() {
        super.onStart();

        ErrorReporter.log("onStart");
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // period, so the refresh below covers anything posted while unregistered.
        EventBus.getDefault().register(this);
        updatePlayerButtons();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    public void openArtistInfo(View v) {
        // Artist info is pro only. Otherwise it needs both a current station and a current song,
        // passes the artist name and title as the "artist" and "song" extras, and turns any
        // exception along the way, such as a song without an artist, into an error toast.
        if (!analyticsSettings.isProVersion()) {
            Toast.makeText(this, getString(R.string.pro_artist_info), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (App.getInstance().getCurrentStation() != null && App.getInstance().getCurrentSong() != null) {
                Song song = App.getInstance().getCurrentSong();
                Intent i = new Intent(this, ActivityArtist.class);
                i.putExtra("artist", song.getArtist().getName());
                i.putExtra("song", song.getTitle());
                startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.no_track_info), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_info), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the current station's favourite flag in the database; the row is read fresh so the
     * stored value decides the direction, and the icon is switched before the update is written.
     */
    public void playerFav(View v) {

        if (App.getInstance().getCurrentStation() != null) {


            try {
                Station s = stationDao.queryForId(App.getInstance().getCurrentStation().getId());
                if (s.isFavourite()) {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.rating_not_important));

                    s.setFavourite(false);
                    stationDao.update(s);
                } else {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.rating_important));
                    s.setFavourite(true);
                    stationDao.update(s);
                }
                // Posting the changed station lets other registered subscribers see the new flag;
                // any failure, including a deleted station row, is only logged.
                EventBus.getDefault().post(new StationChangedEvent(s));
            } catch (Exception e) {
                Logger.error(TAG, "Station not marked as favourite", e);
            }

        }
    }

    /**
     * Three cases: playing and not already stopping starts a StopPlaybackTask; not playing plays
     * the last station and shows pause at once; playing while a stop is in progress does nothing.
     */
    public void playerPlay(View v) {
        if (App.getInstance().isPlaying() && !isStopping) {
            new StopPlaybackTask().execute();
        } else if (!App.getInstance().isPlaying()) {
            App.getInstance().playStation(App.getInstance().getLastStation());
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.av_pause_over_video));

        }

    }

    /**
     * Without write-storage permission this only launches the request and returns; the permission
     * callback calls this method again with the record button once the permission is granted.
     */
    public void playerRecord(View v) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        ImageView recIcon = (ImageView) v;

        // The same button both starts and stops a recording, depending on the current recording state.
        if (App.getInstance().streamRecorder.isRecording()) {
            App.getInstance().streamRecorder.stopRecording();
            recIcon.setImageResource(R.drawable.content_save);
            Toast.makeText(this, getString(R.string.record_stop), Toast.LENGTH_SHORT).show();
        } else {
            // Recordings go into a SolteRia folder under the app's music directory, created on
            // first use; if mkdirs fails the attempt is reported and aborted.
            String path = getExternalFilesDir(Environment.DIRECTORY_MUSIC).toString() + "/SolteRia/";
            Logger.info(TAG, path);
            if (!new File(path).exists()) {
                if (!(new File(path).mkdirs())) {
                    Toast.makeText(this, getString(R.string.problem_during_folder_creation), Toast.LENGTH_SHORT).show();
                    ErrorReporter.logException(new Exception("Cannot create folder!"), "Cannot create folder %s", path);
                    return;
                }
            }

            // Checked after the folder step, so the folder may be created even when no station is
            // playing.
            Station currentStation = App.getInstance().getCurrentStation();
            if (currentStation == null) {
                Toast.makeText(this, getString(R.string.record_station_must_be_playing), Toast.LENGTH_SHORT).show();
                return;
            }
            final String fileExtension;
            // Codec ids 1, 2 and 4 (OGG) map to an extension; any other id (such as 3, RTSP) gives
            // a file name without one.
            switch (currentStation.getStream().getCodec().getId()) {
                case Stream.MP3:
                    fileExtension = ".mp3";
                    break;
                case Stream.AAC:
                    fileExtension = ".aac";
                    break;
                case Stream.OGG:
                    fileExtension = ".ogg";
                    break;
                default:
                    fileExtension = "";
                    break;
            }

            final Record record = new Record();
            record.setDropBoxSync(false);
            // The title uses HH.mm.ss and the file name dd-MM-yyyy-HH_mm_ss. For station "Radio
            // One" playing MP3 at 14:05:09, the title is Radio_One_14.05.09 and the file name is
            // radio_one_, the day-month-year part, -14_05_09 and .mp3, all lowercased.
            SimpleDateFormat sdfTitle = new SimpleDateFormat("HH.mm.ss");
            SimpleDateFormat sdfFile = new SimpleDateFormat("dd-MM-yyyy-HH_mm_ss");
            final String titleTime = sdfTitle.format(new Date());
            final String fileTime = sdfFile.format(new Date());
            record.setFileName((App.getInstance().getCurrentStation().getTitle().replace(" ", "_") + "_" + fileTime + fileExtension).toLowerCase());
            record.setFilePath(path + record.getFileName());
            // Both sync flags start false on a new record.
            record.setgDriveSync(false);
            record.setTitle(App.getInstance().getCurrentStation().getTitle().replace(" ", "_") + "_" + titleTime);
            record.setDate(new Date());

            try {
                String url = App.getInstance().getPlayerService().getStreamUrl();
                url = url.replace("icy://", "http://");
                App.getInstance().streamRecorder.startRecording(new URL(url), path, record.getFileName());
                Toast.makeText(this, getString(R.string.record_start), Toast.LENGTH_SHORT).show();
                recIcon.setImageResource(R.drawable.av_stop);
            } catch (MalformedURLException e) {
                Logger.error(TAG, "Error" + e.getMessage() + " " + App.getInstance().getPlayerService().getStreamUrl(), e);
                return;
            }


            try {
                // The row is saved only after recording has started; failures here, from the
                // insert or from refreshing recordsFragment, are logged and the recording keeps
                // running.
                recordDao.create(record);
                recordsFragment.refresh();
            } catch (SQLException e) {

                Logger.error(TAG, "SQL Error", e);
            } catch (Exception e) {
                Logger.error(TAG, "SQL Error", e);
            }
        }

    }

    public void playerShare(View v) {
        try {
            // Any exception from shareNowPlaying, such as missing song details, becomes an error
            // toast instead of propagating.
            shareNowPlaying();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_info), Toast.LENGTH_SHORT).show();
        }
    }

    public void trackFav(View v) {
        // Delegates to App.loveCurrentTrack; no state in this activity changes.
        App.getInstance().loveCurrentTrack();

    }
}
