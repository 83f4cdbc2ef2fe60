package com.solteria;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.solteria.receivers.AlarmReceiver;
import com.solteria.services.MediaPlayerService;
import com.solteria.services.StreamRecorder;
import com.solteria.services.UpdateService;

import java.sql.SQLException;

import de.greenrobot.event.EventBus;
import de.umass.lastfm.Authenticator;
import de.umass.lastfm.Caller;
import de.umass.lastfm.Session;
import de.umass.lastfm.Track;
import unnamed.ErrorReporter;

/**
 * The application: holds the settings, the object graph and the binding to the player service,
 * and is the entry point that the screens, receivers and services use to control playback.
 */
public class App extends Application {

    private static final String LASTFM_API_KEY = "radio-lastfm-key";
    private static final String LASTFM_API_SECRET = "radio-lastfm-secret";
    private static final String LASTFM_API_ROOT = "http://ws.audioscrobbler.com/2.0/";

    private static App instance;

    public Settings settings;
    public volatile boolean ready;
    public boolean sleepTimerActive;
    public UpdateService updateService;
    public final StreamRecorder streamRecorder = new StreamRecorder();

    private Tracker tracker;
    private volatile MediaPlayerService playerService;
    private Session session;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is null where the host has no service to hand on.
            playerService = service == null ? null : ((MediaPlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    public static App getInstance() {
        return instance;
    }

    public static Tracker getTracker(Context context) {
        return ((App) context.getApplicationContext()).tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(this);
        tracker = new Tracker(settings);
        if (!isOtherProcess()) {
            bindPlayerService();
        }
    }

    /** True in the ":audio" process, where only the audio service runs. */
    public boolean isOtherProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName.endsWith(":audio");
                }
            }
        }
        return false;
    }

    public void bindPlayerService() {
        bindService(new Intent(this, MediaPlayerService.class), playerConnection, BIND_AUTO_CREATE);
    }

    public MediaPlayerService getPlayerService() {
        return playerService;
    }

    public void setPlayerService(MediaPlayerService playerService) {
        this.playerService = playerService;
    }

    public boolean isPlayerReady() {
        try {
            return playerService != null && playerService.isPlayerReady();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAutoplayEnabled() {
        return settings.getBoolean("autoplay", false);
    }

    public boolean isPlaying() {
        return playerService != null && playerService.isPlaying();
    }

    public Station getCurrentStation() {
        return playerService == null ? null : playerService.getCurrentStation();
    }

    public Song getCurrentSong() {
        return playerService == null || playerService.getCurrentSong() == null ? Song.Empty : playerService.getCurrentSong();
    }

    /** The station played last, from the database; null when there is none. */
    public Station getLastStation() {
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            return helper.getStationDao().queryForId(settings.getInt("lastStation", -1));
        } catch (SQLException e) {
            ErrorReporter.report(e, "Cannot read the last station");
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public void playStation(Station station) {
        if (station == null) {
            return;
        }
        settings.putInt("lastStation", station.getId());
        EventBus.getDefault().post(new PlayStationEvent(station));
    }

    public void playStationById(int stationId) {
        settings.putInt("lastStation", stationId);
        playStation(getLastStation());
    }

    /** Plays the last station unless only wifi may be used and there is none. */
    public void playLastStationIfAllowed() {
        if (settings.getBoolean("wifi_only", false) && playerService != null && !playerService.hasWifi()) {
            return;
        }
        playStation(getLastStation());
    }

    /** A stop asked by a receiver keeps the listeners attached, so they can resume playback. */
    public void stopPlayback() {
        stopPlayback(false);
    }

    public void stopPlayback(boolean immediate) {
        EventBus.getDefault().post(new StopEvent(immediate));
    }

    /** Marks the player as not ready until the next station starts. */
    public void setPendingState() {
        ready = false;
    }

    public void onStateChanged(boolean offline) {
        ready = !offline;
    }

    /** Stops playback and the player service. */
    public void shutdownService() {
        if (playerService != null) {
            playerService.stopStation(true);
            playerService.exitService();
        }
    }

    public void exitApp() {
        shutdownService();
    }

    public void exitWithActivity() {
        shutdownService();
    }

    public void exitCompletely() {
        exitWithActivity();
    }

    /** The sleep timer: after {@code minutes} AlarmReceiver gets a broadcast without the alarm extra and shuts the player down. */
    public void startCloseTimer(int minutes) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * DateUtils.MINUTE_IN_MILLIS, closeTimerIntent());
    }

    public void cancelCloseTimer() {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(closeTimerIntent());
    }

    private PendingIntent closeTimerIntent() {
        return PendingIntent.getBroadcast(this, 10091990, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The Last.fm session; the API calls made with it go to the API root set here. */
    public Session getSession() {
        setLastFmApiRoot();
        return session;
    }

    /** The Last.fm API key; the API calls made with it go to the API root set here. */
    public String getApiKey() {
        setLastFmApiRoot();
        return LASTFM_API_KEY;
    }

    /** lastfm-java calls the Last.fm API, or the server that the "server_address" setting names. */
    private void setLastFmApiRoot() {
        Caller.getInstance().setApiRootUrl(Settings.url(LASTFM_API_ROOT));
    }

    /** Logs in to Last.fm with the login and password from the settings. */
    public void loginLastFm() {
        setLastFmApiRoot();
        session = Authenticator.getMobileSession(settings.getString("lastfm_login", ""),
                settings.getString("lastfm_password", ""), LASTFM_API_KEY, LASTFM_API_SECRET);
    }

    public void loveCurrentTrack() {
        final Song song = getCurrentSong();
        final Session session = getSession();
        if (session != null && song != Song.Empty) {
            new Thread(() -> Track.love(song.getArtist().getName(), song.getTitle(), session)).start();
        }
    }
}
