/*
 * Runs station playback as a foreground service and keeps the song display, notification, lock
 * screen, widget and scrobbling in step with it. Audio is handled by a separate service reached
 * through the IAudioPlayerService binder, so commands go through audioService once
 * audioServiceConnection has bound it. playStation starts a station and stopStation ends it;
 * EventBus events, receivers and timers call both. Song data comes from the station's parser or
 * from metadata broadcasts and goes through handleSongUpdate, which corrects it, adds a cover and
 * posts it as a sticky SongEvent. The main thread, EventBus background threads and worker threads
 * all read and write currentStation, currentSong, playing, songHistory and pendingRestart.
 */
package com.solteria.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.App;
import com.solteria.CountEvent;
import com.solteria.PlayStationEvent;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.Settings;
import com.solteria.SongEvent;
import com.solteria.StationHolder;
import com.solteria.StopEvent;
import com.solteria.api.GeniusApi;
import com.solteria.audiofx.EqualizerController;
import com.solteria.model.Artist;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Parser;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.solteria.notifications.PlaybackNotification;
import com.solteria.receivers.ActivationListener;
import com.solteria.receivers.HeadsetReceiver;
import com.solteria.receivers.PhoneCallListener;
import com.solteria.receivers.WifiReceiver;
import com.solteria.widget.WidgetController;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;
import de.umass.lastfm.MusicEntry;
import de.umass.lastfm.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import net.droidlabs.network.events.ConnectivityStatus;
import net.droidlabs.network.events.NetworkEvents;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import unnamed.AnalyticsKeys;
import unnamed.AudioServiceTask;
import unnamed.ConnectivityChangedEvent;
import unnamed.ConnectivityMonitor;
import unnamed.DefaultScrobbler;
import unnamed.ErrorReporter;
import unnamed.IAudioPlayerService;
import unnamed.ParserFactory;
import unnamed.PlayerController;
import unnamed.PlayerStateListener;
import unnamed.RadioCollectorTask;
import unnamed.Scrobbler;
import unnamed.ScrobblerBackend;
import unnamed.StationIndexer;

/**
 * onCreate must run before any public method, because it builds every controller that the other
 * methods use.
 */
public class MediaPlayerService extends Service implements PlayerStateListener {

    /**
     * Lets clients bound in the same process call the service object directly; onBind returns this
     * binder.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
    private FirebaseAnalytics analytics;
    private static String logTag = MediaPlayerService.class.getSimpleName();
    /**
     * One binder instance is created per service and returned by every onBind call.
     */
    private final IBinder myBinder = new LocalBinder();
    /**
     * The last song posted as a SongEvent; handleSongUpdate compares against it so an unchanged
     * song is not posted twice.
     */
    private Song currentSong;
    /**
     * Set by playStation and cleared by stopStation, so null means no station plays;
     * onServiceConnected reads it to start playback after a late bind.
     */
    private Station currentStation = null;
    /**
     * playStation, onPlayerStarted and the player "started" broadcast set it true; stop, stream
     * offline and the "stopped" broadcast set it false; the connectivity logic reads it through
     * isPlaying.
     */
    private boolean playing = false;
    private GeniusApi geniusApi;

    private RadioCollectorTask radioCollectorTask;
    private Timer radioCollectorTimer;
    private Settings settings;
    private ParserFactory songProvider;
    private IAudioPlayerService audioService;
    private BroadcastReceiver errorReceiver;
    private BroadcastReceiver streamErrorReceiver;
    private BroadcastReceiver playerReceiver;
    private BroadcastReceiver metadataReceiver;
    private PlayerController playerController;
    private Scrobbler scrobbleController;
    private NetworkEvents connectivityEvents;
    private ConnectivityMonitor connectivityMonitor;

    /**
     * Filled once in setupTelephonyAndListeners; attachListeners enables every entry on each
     * playStation, and detachListeners disables them.
     */
    private List<ActivationListener> listeners = new ArrayList<>();
    private LockscreenController playbackController;
    private PlaybackNotification notificationController;
    private WidgetController widgetController;
    /**
     * Newest song at index 0; handleSongUpdate inserts a new title and then removes index 1, so
     * one entry remains after each update.
     */
    private List<Song> songHistory = new ArrayList<>();
    private HeadsetReceiver headsetReceiver;
    private WifiReceiver wifiReceiver;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneStateListener;
    private Dao<Parser, Integer> parserDao;
    private Timer audioServiceTimer;
    private AudioServiceTask audioServiceTask;

    private EqualizerController equalizerController;

    private DatabaseHelper databaseHelper;
    /**
     * The same instance goes to requestAudioFocus and abandonAudioFocus so that the abandon call
     * matches the request; focus changes are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Audio session the equalizer is attached to; it starts at 0, and setupEqualizer rebuilds the
     * equalizer when the service reports a different id.
     */
    private int lastAudioSessionId = 0;
    /**
     * Set only when a connectivity change stops playback; cleared when connectivity restarts it.
     */
    private boolean pendingRestart = false;

    /**
     * refreshCurrentSong compares this by reference with currentStation to detect a station
     * change.
     */
    Station lastStation = null;

    /**
     * Shows one toast at a time by cancelling the previous one, so quick messages replace each
     * other instead of queueing; the text arrives under "messageTxt" as showMessage packs it.
     */
    static Handler toastHandler = new Handler() {

        Toast toast = null;

        @Override
        public void handleMessage(Message msg) {
            String message = msg.getData().getString("messageTxt");

            if (this.toast != null) {
                this.toast.cancel();
            }

            this.toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT);
            this.toast.show();
        }
    };

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each call cancels the old timers
     * and tasks and builds new ones; repeated calls from onCreate and playStation therefore
     * replace the timers rather than add to them.
     */
    private void scheduleTimers() {

        ErrorReporter.debug("Registering and scheduling timers");

        if (radioCollectorTimer != null) {
            radioCollectorTimer.cancel();
        }

        if (radioCollectorTask != null) {
            radioCollectorTask.cancel();
        }

        // The collector runs at once and then every 10 000 ms; the audio task starts after 4 000
        // ms and then runs every 1 000 ms.
        radioCollectorTask = new RadioCollectorTask(this);
        radioCollectorTimer = new Timer("RadioCollectorTimer");
        radioCollectorTimer.schedule(radioCollectorTask, 0, 10000);


        if (audioServiceTimer != null) {
            audioServiceTimer.cancel();
        }

        if (audioServiceTask != null) {
            audioServiceTask.cancel();
        }

        audioServiceTask = new AudioServiceTask(App.getInstance(), this);
        audioServiceTimer = new Timer("AudioServiceTask");
        audioServiceTimer.schedule(audioServiceTask, 4000, 1000);
    }

    /**
     * From API 33 (TIRAMISU), runtime receivers must declare whether they are exported;
     * RECEIVER_NOT_EXPORTED limits them to broadcasts sent from within the app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * On the error broadcast it binds the audio service again; onServiceConnected then replays
     * currentStation if one is set.
     */
    private void registerErrorReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.solteria:audio:errorbroadcast");
        this.errorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bindAudioService();
            }
        };

        // The receiver object is still created here, but it is registered only when App does not
        // report isOtherProcess.
        if(App.getInstance().isOtherProcess()){
            return;
        }

        registerAppReceiver(this.errorReceiver, intentFilter);

    }

    /**
     * Maps the player's three state extras: "started" posts the station and sets playing, "ready"
     * attaches the equalizer, and "stopped" posts a RefreshEvent and clears playing.
     */
    private void registerPlayerReceiver() {

        IntentFilter intentFilter = new IntentFilter("com.solteria:audio:player");
        this.playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String extra = intent.getStringExtra("com.solteria:audio:player:extra");
                ErrorReporter.debug("Received: %s with extra %s", intent.getAction(), extra);

                // Each extra is checked separately, and only one of the three strings can match a
                // given value.
                if (extra.equals("com.solteria:audio:player:started")) {
                    EventBus.getDefault().post(new StationHolder(currentStation));
                    playing = true;
                }

                if (extra.equals("com.solteria:audio:player:ready")) {

                   ErrorReporter.debug("Equalizer...");

                    setupEqualizer();

                }

                if (extra.equals("com.solteria:audio:player:stopped")) {
                    EventBus.getDefault().post(new RefreshEvent());
                    playing = false;
                }
            }
        };

        if(App.getInstance().isOtherProcess()){
            return;
        }
        registerAppReceiver(this.playerReceiver, intentFilter);

    }

    /**
     * Builds a song from the stream's ARTIST and TITLE extras and hands it to handleSongUpdate on
     * a new thread.
     */
    private void registerMetaDataReceiver() {

        IntentFilter intentFilter = new IntentFilter("com.solteria:audio:stream_meta_data");
        this.metadataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Artist artist = new Artist(intent.getStringExtra("ARTIST"));
                String title = intent.getStringExtra("TITLE");

                // The id joins name and title with no separator, for example artist "A" and title
                // "B" give "AB"; handleSongUpdate replaces it whenever a lookup succeeds.
                final com.solteria.model.Song song = new Song(artist.getName() + title, artist, null, title);


                ErrorReporter.debug("Received: %s - %s", artist.getName(), title);

                // onReceive runs on the main thread, and handleSongUpdate makes network calls,
                // which Android forbids on that thread.
                new Thread() {
                    @Override
                    public void run() {
                        handleSongUpdate(song);
                    }
                }.start();
            }
        };
        if(App.getInstance().isOtherProcess()){
            return;
        }
        registerAppReceiver(this.metadataReceiver, intentFilter);
    }

    /**
     * A stream error broadcast stops the station through onStreamOffline without detaching the
     * listeners.
     */
    private void registerStreamErrorReceiver() {

        IntentFilter intentFilter = new IntentFilter("com.solteria:audio:stream_error");
        this.streamErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                MediaPlayerService.this.onStreamOffline();

            }
        };

        if(App.getInstance().isOtherProcess()){
            return;
        }
        registerAppReceiver(this.streamErrorReceiver, intentFilter);

    }

    /**
     * The result arrives asynchronously in audioServiceConnection, so audioService stays null
     * until onServiceConnected runs; BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindAudioService() {
        Intent i = new Intent("com.solteria.services.IAudioPlayerService");
        // bindService needs an explicit target from Android 5 on; setting the package makes this
        // action-based intent explicit enough.
        i.setPackage("com.solteria");
        bindService(i, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Posted as a sticky event so that subscribers which register later still see the placeholder;
     * handleSongUpdate skips lookups for this title.
     */
    private void setLoadingSong() {
        Song song = new Song();
        song.setTitle(getString(R.string.loading_data));
        song.setArtist(Artist.Empty);

        EventBus.getDefault().postSticky(new SongEvent(song));
        currentSong = song;
    }

    /**
     * The text travels through a Message to toastHandler, so worker threads and EventBus
     * background threads can show a toast.
     */
    private void showMessage(String s) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("messageTxt", s);
        msg.setData(data);
        MediaPlayerService.toastHandler.sendMessage(msg);
    }

    /**
     * The references are kept after cancelling; the next scheduleTimers call replaces them.
     */
    private void stopTimers() {

        ErrorReporter.debug("Stopping and resetting timers");

        if (audioServiceTimer != null) {
            audioServiceTimer.cancel();
        }

        if (radioCollectorTimer != null) {
            radioCollectorTimer.cancel();
        }

        if (radioCollectorTask != null) {
            radioCollectorTask.cancel();
        }

        if (audioServiceTask != null) {
            audioServiceTask.cancel();
        }
    }

    /**
     * onCreate calls this right after setup so listeners start disabled, and stopStation calls it
     * only for an immediate stop.
     */
    private void detachListeners() {

        for (ActivationListener activationListener : listeners) {
            activationListener.disable();
        }
        connectivityEvents.unregister();
    }

    /**
     * synchronized because the metadata thread and the refresh threads can call it at the same
     * time and both change songHistory and currentSong. It changes the passed song in place, then
     * enriches real titles with a Last.fm correction and a Genius cover, turns empty or
     * placeholder titles into the no-data song, and posts the result only when it differs from
     * currentSong.
     */
    private synchronized void handleSongUpdate(com.solteria.model.Song song){

        com.solteria.model.Song downloadSong = song;

        if(currentStation != null && downloadSong != null) {
            // Removes the " w <station title>" suffix: with station title "Radio X", "Song w Radio
            // X" becomes "Song".
            downloadSong.setTitle(downloadSong.getTitle().replace(" w " + currentStation.title, ""));
        }

        // Empty, loading and no-data titles skip every lookup and become the no-data placeholder
        // in the final else branch.
        if (downloadSong != null && !downloadSong.getTitle().equals("") && !downloadSong.getTitle().equals(getString(R.string.loading_data))
                && !downloadSong.getTitle().equals(getString(R.string.no_data))) {

            de.umass.lastfm.Track correctedTrack = null;
            // Any failure of the correction call leaves correctedTrack null, which selects the
            // uncorrected branch below.
            try {
                correctedTrack = de.umass.lastfm.Track.getCorrection(downloadSong.getArtist().getName(), downloadSong.getTitle(), App.getInstance().getApiKey());
            } catch (Exception e) {
                ErrorReporter.debug("Fallback");
            }

            if (correctedTrack != null && correctedTrack.getName() != null) {

                // getInfo runs before the next two lines overwrite the names, so it looks up the
                // original artist and title.
                MusicEntry trackInfo = de.umass.lastfm.Track.getInfo(downloadSong.getArtist().getName(), downloadSong.getTitle(), App.getInstance().getApiKey());

                downloadSong.getArtist().setName(correctedTrack.getArtist());
                downloadSong.setTitle(correctedTrack.getName());
                // Falls back to the Artist object's string form, not getName, joined with " - "
                // and the corrected title.
                downloadSong.setId((trackInfo != null && trackInfo.getMbid() != null ? trackInfo.getMbid() : (downloadSong.getArtist() + " - " + downloadSong.getTitle())));

                com.solteria.model.Song updatedSong = downloadSong;

                 String bitmapUrl = null;

                 try {
                     // Uses the image of the first search hit; no hits, a network error or a null
                     // anywhere in the chain is caught and leaves bitmapUrl null, which selects
                     // the blank cover.
                     bitmapUrl = geniusApi.search(downloadSong.getArtist().getName() + " - " + downloadSong.getTitle()).response.hits.get(0).result.imageUrl;
                 } catch (Exception ex) {
                     Log.e("Ups", "Error");
                 }

                if (bitmapUrl != null) {
                    updatedSong.setBitmapUrl(bitmapUrl);
                }else{
                    updatedSong.setBitmapUrl("https://assets.example/api/music_blank.png");
                }

                // Example: history [A] and B arrives, so the list becomes [B, A], B is sent as now
                // playing, A is scrobbled, and removing index 1 leaves [B]; if A arrives again,
                // only now playing is refreshed. The first song is only stored.
                if (songHistory.size() > 0) {

                    Song lastPlayedSong = songHistory.get(0);
                    if(updatedSong.getTitle() != null && !updatedSong.getTitle().equals(lastPlayedSong.getTitle())) {
                        songHistory.add(0, updatedSong);

                        if(!updatedSong.getTitle().equals(getString(R.string.no_data))) {
                            scrobbleController.updateNowPlaying(updatedSong);
                        }
                        // Index 1 is the song stored before this update, since the new one was
                        // just inserted at 0.
                        Song songBeforeLastUpdate = songHistory.get(1);
                        if(!updatedSong.getTitle().equals(getString(R.string.no_data))) {
                            scrobbleController.scrobble(songBeforeLastUpdate);
                        }
                        // nie chcemy trzymać historii dłużej niż 2 utwory
                        try {
                            songHistory.remove(1);
                        } catch (Exception ee) {
                        }
                    }else{
                        if(updatedSong.getTitle() != null && !updatedSong.getTitle().equals(getString(R.string.no_data))) {
                            scrobbleController.updateNowPlaying(updatedSong);
                        }
                    }
                } else {
                    songHistory.add(0, updatedSong);
                }
            } else {

                // Without a correction the song keeps its parsed names, but it still gets a cover
                // and an id in "title - artist" order.
                String bitmapUrl = null;

                try {
                    bitmapUrl = geniusApi.search(downloadSong.getArtist().getName() + " - " + downloadSong.getTitle()).response.hits.get(0).result.imageUrl;
                } catch (Exception ex) {
                    Log.e("Ups", "Error");
                }

                if (bitmapUrl != null) {
                    downloadSong.setBitmapUrl(bitmapUrl);
                }else{
                    downloadSong.setBitmapUrl("https://assets.example/api/music_blank.png");
                }

                downloadSong.setId(downloadSong.getTitle() + " - " + downloadSong.getArtist().getName());
            }
        } else {
            // Any rejected or null input is replaced by a fresh no-data song with an empty id.
            downloadSong = new com.solteria.model.Song();
            downloadSong.setTitle(getString(R.string.no_data));
            downloadSong.setArtist(Artist.Empty);
            downloadSong.setBitmapUrl("https://assets.example/api/music_blank.png");
            downloadSong.setId("");
        }

        if(downloadSong.getBitmapUrl() == null){
            downloadSong.setBitmapUrl("https://assets.example/api/music_blank.png");
            downloadSong.setId(downloadSong.getTitle() + " - " + downloadSong.getArtist().getName());
        }

        // Song.equals decides whether anything is published; the sticky post lets later
        // subscribers get the current song, and the notification takes the station current at this
        // moment.
        if (!downloadSong.equals(this.currentSong)) {
            ErrorReporter.debug("New song: %s, %s", downloadSong, currentSong);
            this.currentSong = downloadSong;

            EventBus.getDefault().postSticky(new SongEvent(downloadSong));

            updateNotification(downloadSong, getCurrentStation());
        } else {
            ErrorReporter.debug("Song already sent");
        }
    }

    /**
     * Called on each playStation; it enables every listener and registers the network events.
     */
    private void attachListeners() {
        for (ActivationListener activationListener : listeners) {
            activationListener.enable();
        }

        connectivityEvents.register();
    }


    /**
     * The headset and Wi-Fi receivers stay registered until onDestroy; they are added to listeners
     * so attachListeners and detachListeners switch them with playback.
     */
    private void setupTelephonyAndListeners() {

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        phoneStateListener = new PhoneCallListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        connectivityEvents = new NetworkEvents(this, EventBus.getDefault());

        headsetReceiver = new HeadsetReceiver(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
        wifiReceiver = new WifiReceiver(this);
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        listeners.add(headsetReceiver);
        listeners.add(phoneStateListener);
        listeners.add(wifiReceiver);
    }

    /**
     * Kills every running process named "com.solteria:audio"; Process.killProcess can only end
     * processes of the same app.
     */
    private void killAudioProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = list.iterator();

        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = i.next();
            if (processInfo.processName.equals("com.solteria:audio")) {
                ErrorReporter.warn("Killing audio process with pid: %s", processInfo.pid);
                android.os.Process.killProcess(processInfo.pid);
            }
        }
    }

    /**
     * EventBus calls this on a background thread through onEventAsync. It restarts the timers,
     * shows a buffering toast, starts the controllers, logs the selection, enables the listeners,
     * takes audio focus and registers the media buttons, then sends the station to the audio
     * service and fetches the song on a worker thread.
     */
    public void playStation(Station station) {

        ErrorReporter.info("Play station %s : %s", station.getId(), station.getTitle());

        scheduleTimers();

        showMessage(getString(R.string.buffering));
        playerController.start();

        EventBus.getDefault().post(new StationHolder(station));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(station.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, station.getTitle());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "station");
        this.analytics.logEvent("select_item", bundle);

        attachListeners();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MusicIntentReceiver.class));

        playbackController.play();

        // Set before the service call so that, if a bind is needed, onServiceConnected finds this
        // station and plays it.
        currentStation = station;

        try {
            // When the service is not bound yet, binding alone starts playback through
            // onServiceConnected.
            if(this.audioService == null){
                bindAudioService();
            }else{
                this.audioService.play(station.getId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        playing = true;
        setLoadingSong();

        // The parser does network work, so the first song refresh runs off the calling thread
        // while the loading placeholder is shown.
        new Thread() {
            @Override
            public void run() {
                refreshCurrentSong();
            }
        }.start();
    }


    /**
     * immediate also disables the listeners; the stream-offline and connectivity stops pass false,
     * so those listeners stay enabled.
     */
    public void stopStation(boolean immediate) {

        playing = false;

        if(immediate){
            detachListeners();
        }

        // Any failure here, including an unbound audioService, is logged so that the controllers,
        // widget and notification below are still reset.
        try {
            this.audioService.stop();
        }catch (Exception ex){
            ErrorReporter.warnWithCause(ex, "Error during stopping station");
        }
        playerController.stop();
        playbackController.pause();
        widgetController.showInfo("", "", R.drawable.music_icon);

        ErrorReporter.debug("Stopping");

        notificationController.sendNotification(this, false, Song.Empty, null);

        currentStation = null;

        EventBus.getDefault().post(new RefreshEvent());

        stopTimers();
    }

    /**
     * Marks playback stopped and shows a toast before the non-immediate stop.
     */
    @Override
    public void onStreamOffline() {
        playing = false;
        showMessage(getString(R.string.error_stream_offline));
        App.getInstance().onStateChanged(true);
        stopStation(false);
    }

    @Override
    public void onPlayerReallyReady() {
        ErrorReporter.debug("onPLayerReallyReady");
    }

    @Override
    public void onStreamInfo(String paramString1, String paramString2) {
    }

    @Override
    public void onPlayerStarted() {
        playing = true;
        EventBus.getDefault().post(new StationHolder(currentStation));
    }

    /**
     * Lock screen errors are logged so the widget and notification still update; the
     * notification's playing state comes from App.isPlaying rather than from this.playing.
     */
    public void updateNotification(Song song, Station station) {
        try {
            this.playbackController.updateMetadata(this, song);
        } catch (Exception e) {
            ErrorReporter.warn("Error during lockscreen operation", e);
        }
        widgetController.showSong(song);
        // The station may be null, as in the stop path, which passes null with Song.Empty.
        notificationController.sendNotification(this, App.getInstance().isPlaying(), song, station);
    }

    /**
     * Stops the timers, drops the foreground notification and broadcasts the exit action before
     * killing the audio process.
     */
    public void exitService() {

        ErrorReporter.debug("Exiting");

        stopTimers();

        stopForeground(true);

        ErrorReporter.debug("Disposing notification controller");

        notificationController.dispose();

        Log.e(logTag, "after dispose");

        Intent i = new Intent();
        i.setAction("com.solteria:audio:exit");
        sendBroadcast(i);

        // Runs last, after the exit broadcast has been sent.
        killAudioProcess();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.myBinder;
    }

    /**
     * Builds every controller, clients and receivers that the rest of the service uses, enters the
     * foreground, and binds the audio service last.
     */
    @Override
    public void onCreate() {

        playerController = new PlayerController(this);
        playbackController = new LockscreenController();
        playbackController.setup(this);

        notificationController = new PlaybackNotification();
        // Enters the foreground at once with an empty, not-playing notification; Android requires
        // a started foreground service to do this promptly.
        startForeground(PlaybackNotification.notificationId, notificationController.sendNotification(this, false, Song.Empty, null));

        widgetController = new WidgetController(this);
        widgetController.init();

        settings = new Settings(this);
        songProvider = new ParserFactory();


        this.analytics = FirebaseAnalytics.getInstance(this);

        // 50 × 1024 × 1024 = 52 428 800 bytes of disk cache for cover lookups.
        int cacheSize = 50 * 1024 * 1024; // 50 MiB

        File cacheDirectory = new File(this.getCacheDir(), "cover-data-cache");

        OkHttpClient client = new OkHttpClient();

        client.setCache(new com.squareup.okhttp.Cache(cacheDirectory, cacheSize));

        // Retrofit sends the Genius requests through the cached OkHttp client built above.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Settings.url("https://api.genius.com/")).setClient(new OkClient(client)).build();

        geniusApi = restAdapter.create(GeniusApi.class);

        scheduleTimers();

        // OpenHelperManager counts references to the helper; onDestroy's releaseHelper balances
        // this call.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        parserDao = databaseHelper.getParserDao();
        connectivityMonitor = new ConnectivityMonitor(this);

        setupTelephonyAndListeners();

        // Listeners were just created and stay disabled until the first playStation.
        detachListeners();

        playing = false;

        scrobbleController = new DefaultScrobbler(new ScrobblerBackend(App.getInstance()));

        // Registers the onEvent methods below; registerSticky also delivers any sticky event
        // already posted for those event types.
        EventBus.getDefault().registerSticky(this);

        registerErrorReceiver();
        registerStreamErrorReceiver();
        registerPlayerReceiver();
        registerMetaDataReceiver();

        bindAudioService();
    }

    /**
     * Undoes onCreate's registrations and bindings; the database helper is released last.
     */
    @Override
    public void onDestroy() {

        ErrorReporter.debug("onDestroy");
        try {
            // Unbinds after a disconnect too, since the binding stays. Unbind errors are ignored
            // so the rest of the teardown still runs.
            unbindService(this.audioServiceConnection);
        } catch (Exception e) {
        }
        stopTimers();
        stopForeground(true);


        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this,
                MusicIntentReceiver.class));

        playbackController.release(this);
        widgetController.release();
        playerController.stop();
        scrobbleController.release();
        // LISTEN_NONE stops the call-state callbacks registered in setupTelephonyAndListeners.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(this.errorReceiver);
        unregisterReceiver(this.streamErrorReceiver);
        unregisterReceiver(this.playerReceiver);
        unregisterReceiver(this.metadataReceiver);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.cancel(PlaybackNotification.notificationId);
        // Paired with getHelper in onCreate.
        OpenHelperManager.releaseHelper();

        ErrorReporter.debug("onDestroy end");
    }

    /**
     * Handles connectivity changes: losing all connectivity, or losing Wi-Fi when "wifi_only" is
     * set, stops playback and marks pendingRestart; regaining the required network plays the last
     * station again only if pendingRestart is set.
     */
    public void onEvent(ConnectivityChangedEvent connectivityArguments) {

        ConnectivityStatus connectivityStatus = connectivityArguments.getStatus();

        switch (connectivityStatus) {
            // These two statuses return here, so in the default branch Wi-Fi counts only for
            // WIFI_CONNECTED.
            case WIFI_CONNECTED_HAS_NO_INTERNET:
                return;
            case WIFI_CONNECTED_HAS_INTERNET:
                return;
            default:
                ErrorReporter.debug("Received Connectivity event: %s", connectivityArguments.getStatus().toString());

                boolean hasInternet = false,
                        hasWiFiInternet = false;

                // Example: MOBILE_CONNECTED gives hasInternet true and hasWiFiInternet false,
                // while WIFI_CONNECTED gives both true.
                if (connectivityStatus == ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET ||
                        connectivityStatus == ConnectivityStatus.WIFI_CONNECTED) {
                    hasWiFiInternet = true;
                }

                if (connectivityStatus == ConnectivityStatus.MOBILE_CONNECTED ||
                        hasWiFiInternet) {
                    hasInternet = true;
                }

                ErrorReporter.debug("hasInternet: %s hasWifiInternet: %s", hasInternet, hasWiFiInternet);

                // Any other status, such as no connection, stops playback and marks a restart
                // whether or not a station was playing.
                if (hasInternet == false) {
                    stopStation(false);
                    pendingRestart = true;
                }
				
				// With "wifi_only", mobile data counts as no network: playback that is running
				// stops and is marked for a restart once Wi-Fi returns.
				if (settings.getBoolean("wifi_only", false)) {
					
					ErrorReporter.debug( "Is WiFi only" );
					
					if (hasWiFiInternet == false ) {
						if (isPlaying()) {
							ErrorReporter.debug( "Stopping because it is playing" );
                            stopStation(false);
                            pendingRestart = true;
						}
						
					}
					
					// A restart happens only when an earlier connectivity stop set pendingRestart, and
					// clears it, so a user's own stop is not undone by a network change.
					if (hasWiFiInternet && isPlaying() == false && pendingRestart) {
						ErrorReporter.debug( "Starting" );
                        pendingRestart = false;
                        App.getInstance().playLastStationIfAllowed();
					}
					
				} else {
					
					ErrorReporter.debug( "Is  NOT WiFi only" );
					
					// Any connection restarts playback, but only after an earlier connectivity
					// stop.
					if (hasInternet && isPlaying() == false && pendingRestart) {
						ErrorReporter.debug( "Start" );
                        pendingRestart = false;
                        App.getInstance().playLastStationIfAllowed();
					}
				}


                break;
        }
    }

    /**
     * onEventAsync runs on an EventBus background thread, so starting and stopping stay off the
     * posting thread.
     */
    public void onEventAsync(PlayStationEvent playStationEvent) {
        playStation(playStationEvent.getStation());
    }

    public void onEventAsync(StopEvent immediateStopArguments) {
        stopStation(immediateStopArguments.isImmediate());
    }

    private Toast eventToast;

    /**
     * Runs on the main thread because toasts need it; a new count message cancels the previous
     * toast.
     */
    public void onEventMainThread(CountEvent countEvent) {
        if (eventToast != null) {
            eventToast.cancel();
        }
        eventToast = Toast.makeText(MediaPlayerService.this, getString(countEvent.getMessageResId()), Toast.LENGTH_SHORT);
        eventToast.show();
    }

    /**
     * Each start command acts as a toggle: it stops through App when App reports playing, and
     * otherwise plays the last station. START_STICKY makes the system restart the service after it
     * is killed, and the intent is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        App.getInstance().setPlayerService(this);

        if (App.getInstance().isPlaying()) {
            widgetController.setPlaying(true);
            App.getInstance().shutdownService();
        } else {
            widgetController.setPlaying(false);
            App.getInstance().playLastStationIfAllowed();
        }

        return START_STICKY;
    }

    public Song getCurrentSong() {
        return this.currentSong;
    }

    public Station getCurrentStation() {
        return this.currentStation;
    }

    /** The address of the stream that plays now; null when no station plays. */
    public String getStreamUrl() {
        return currentStation == null ? null : Settings.url(currentStation.getMP3Stream().getLink());
    }

    /**
     * Returns "" when the service is unbound or the remote call fails.
     */
    public String getAudioStatus() {
        if (this.audioService != null) {
            try {
                return this.audioService.getStatus();
            } catch (RemoteException e) {
                ErrorReporter.error(e, "Error");
            }
        }
        return "";
    }

    /**
     * Fetches the current station's song through its parser and passes it to handleSongUpdate;
     * with no station it passes Song.Empty. Any exception is only logged, so a failing parser
     * leaves the previous song shown.
     */
    public void refreshCurrentSong() {

        try {
            Song song;

            if (currentStation != null) {

                // On a station change, Song.Empty goes through handleSongUpdate first so the old
                // station's song is replaced before the slower parse.
                if(lastStation != currentStation){

                    handleSongUpdate(Song.Empty);
                    lastStation = currentStation;
                }

                if(currentStation.getTitle() != null) {
                    StationIndexer.index("http://play.radio.example/station/" + currentStation.getId(), currentStation.getTitle());

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(currentStation.getId()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentStation.title);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "station");
                    this.analytics.logEvent("station_playing", bundle);
                }
                // Reloads the station's parser row from the database before the factory uses it.
                parserDao.refresh(currentStation.getParser());
                song = songProvider.createParser(currentStation).parse(currentStation);
            } else {
                song = Song.Empty;
            }

            this.handleSongUpdate(song);

        } catch (NullPointerException e) {
            ErrorReporter.warnWithCause(e, "MediaPlayerService error");
        } catch (Exception e) {
            ErrorReporter.warnWithCause(e, "MediaPlayerService error");
        }
    }

    /**
     * Returns null when the service is unbound or any step fails. The equalizer is rebuilt only
     * when the session id changes: with the last id 0 and session 57, the old controller is
     * released and a new one attaches to 57, and a later call with 57 reuses it.
     */
    public EqualizerController setupEqualizer() {

        if(this.audioService == null){
            return null;
        }

        try {

            int sessionId = this.audioService.getAudioSessionId();

            ErrorReporter.debug("AudioSession: %s", sessionId);
            ErrorReporter.debug("lastAudioSessionId: %s", lastAudioSessionId);
            ErrorReporter.debug("equalizerController: %s", equalizerController);

            // Each call, rebuilt or not, also records whether the equalizer is enabled as an
            // analytics user property.
            if(lastAudioSessionId != sessionId) {

                lastAudioSessionId = sessionId;
                if(this.equalizerController != null){
                    this.equalizerController.release();
                    equalizerController = null;
                }
                equalizerController = new EqualizerController(MediaPlayerService.this, this.audioService.getAudioSessionId());
                equalizerController.init();
            }
            this.analytics.setUserProperty(AnalyticsKeys.EQUALIZER_ENABLED, Boolean.toString(equalizerController.isEnabled()));

            return equalizerController;

        }catch (Exception ex){
            ErrorReporter.error(ex, "Error during returning equalizer controller");
        }

        return null;
    }

    /**
     * A RemoteException from the audio service reaches the caller.
     */
    public boolean isPlayerReady() throws RemoteException {
        return this.audioService.isReady();
    }

    public boolean hasInternet() {
        return this.connectivityMonitor.hasInternet();
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean hasWifi() {
        return this.connectivityMonitor.hasWifi();
    }

    /**
     * Connects and disconnects the remote audio player; audioService is null whenever no
     * connection is active.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when the binder is in this process and a proxy
            // otherwise.
            audioService = IAudioPlayerService.Stub.asInterface(service);
            if (currentStation != null) {
                try {
                    audioService.play(currentStation.getId());
                } catch (RemoteException re) {
                    ErrorReporter.error(re, "Something terribly wrong happended during binding audio service");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ErrorReporter.info("Service disconnected");
            audioService = null;
        }

    };

}
