/*
 * Runs radio stream playback in a foreground service and exposes it to bound clients through an
 * IAudioPlayerService binder. Binder calls go into playStation, stopPlayer and shutdown, which
 * drive one lazily created StreamPlayer, and the player answers through the StreamListener
 * callbacks. The playing flag is set by the ready and started callbacks and cleared by stopping or
 * a stream error, and it gates isReady and getNowPlaying. State changes reach clients as
 * broadcasts rather than as return values. playStation needs the station DAO that onCreate opens.
 */
package com.solteria.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Parser;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.solteria.notifications.PlaybackNotification;

import java.sql.SQLException;

import unnamed.ErrorReporter;
import unnamed.IAudioPlayerService;
import unnamed.StreamListener;
import unnamed.StreamPlayer;

/**
 * Radio playback service that reports each player state change as a broadcast on the
 * "com.solteria:audio:player" action, with the state as a string extra.
 */
public class AudioPlayerService extends Service implements StreamListener, Thread.UncaughtExceptionHandler {

    /**
     * Binder handed to every client from onBind; each method delegates to the service, so the
     * service's fields are read here too.
     */
    private final IAudioPlayerService.Stub binder = new IAudioPlayerService.Stub() {
        @Override
        public void play(int stationId) {
            AudioPlayerService.this.playStation(stationId);
        }

        @Override
        public String getStatus() {
            return AudioPlayerService.this.getNowPlaying();
        }

        @Override
        public void stop() {
            AudioPlayerService.this.stopPlayer();
        }

        @Override
        public int getAudioSessionId() {
            // Returns 0 until the first playStation call has created the player.
            return (player != null) ? player.getAudioSessionId() : 0;
        }

        @Override
        public boolean isReady() {
            // True only after the player reports ready or started, not as soon as play is
            // requested.
            return playing;
        }

        @Override
        public boolean isSeekable() {
            return AudioPlayerService.this.isSeekable();
        }

        @Override
        public int getPosition() {
            return AudioPlayerService.this.getPosition();
        }

        @Override
        public void shutdown() {
            AudioPlayerService.this.shutdown();
        }
    };

    private int getPosition() {
        return (player != null) ? player.position() : 0;
    }

    private boolean isSeekable() {
        return false;
    }

    private StreamPlayer player;
    private BroadcastReceiver exitReceiver;
    private PlaybackNotification notificationBuilder;
    private boolean playing;

    private Dao<Parser, Integer> parserDao;
    private Dao<Station, Integer> stationDao;

    private DatabaseHelper databaseHelper;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Sends buffering first, then resolves the station; on SQLException it logs and returns with
     * the player left as it was.
     */
    private void playStation(int stationId) {
        ErrorReporter.log("Play Station! %s", stationId);

        sendPlayerBroadcast("com.solteria:audio:player:buffering");

        Station station;
        try {
            station = stationDao.queryForId(stationId);
        } catch (SQLException e) {
            ErrorReporter.log("Can't find station with station id %s", stationId);
            return;
        }

        // The player is created once and reused, so attach and setListener run only on the first
        // play.
        if (player == null) {
            player = new StreamPlayer();
            player.attach(this);
            player.setListener(this);
        }

        // Reset before each play so a reused player drops the previous stream.
        player.reset();
        player.play(station);

        // Sent right after play returns; playing stays false until onStreamReady or
        // onStreamStarted arrives.
        sendPlayerBroadcast("com.solteria:audio:player:started");
    }

    @SuppressWarnings("deprecation")
    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.solteria:audio:exit");
        // An exit broadcast from outside stops the player and the service, the same path as the
        // binder's shutdown.
        exitReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ErrorReporter.debug("Received: %s intent", "com.solteria:audio:exit");
                shutdown();
            }
        };

        registerReceiver(exitReceiver, filter);
    }

    private void shutdown() {
        stopPlayer();
        stopSelf();
    }

    /**
     * A failing stop is logged and swallowed, so the flag is still cleared and the stopped
     * broadcast still goes out.
     */
    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                ErrorReporter.log("Error during stopping player");
            }
        }
        playing = false;
        sendPlayerBroadcast("com.solteria:audio:player:stopped");
    }

    @Override
    public void onStreamError() {
        ErrorReporter.debug("Sending: com.solteria:audio:stream_error");

        // Errors use their own action, not the player action with an extra, so receivers must
        // listen for both.
        playing = false;
        Intent i = new Intent();
        i.setAction("com.solteria:audio:stream_error");
        sendBroadcast(i);
    }

    @Override
    public void onStreamReady() {
        ErrorReporter.debug("Sending...");

        playing = true;
        sendPlayerBroadcast("com.solteria:audio:player:ready");
    }

    @Override
    public void onMetadata(String artist, String title) {
        // Metadata arrives on its own action with ARTIST and TITLE extras and does not touch the
        // playing flag.
        ErrorReporter.debug("Sending: " + artist + " " + title + " com.solteria:audio:stream_meta_data");

        Intent i = new Intent();

        i.putExtra("ARTIST", artist);
        i.putExtra("TITLE", title);
        i.setAction("com.solteria:audio:stream_meta_data");

        sendBroadcast(i);
    }

    @Override
    public void onStreamStarted() {
        sendPlayerBroadcast("com.solteria:audio:player:started");
        playing = true;
    }

    public String getNowPlaying() {
        // Returns an empty string while stopped, after an error, or before any player exists.
        if ((player != null) && (playing == true)) {
            return player.currentTitle();
        } else {
            return "";
        }
    }

    /**
     * For example, passing com.solteria:audio:player:ready sends the action
     * com.solteria:audio:player with that value under the extra key.
     */
    public void sendPlayerBroadcast(String extra) {
        Intent intent = new Intent();
        intent.setAction("com.solteria:audio:player");
        intent.putExtra("com.solteria:audio:player:extra", extra);

        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Set first so that crashes during setup are also reported. This replaces the handler for
        // the whole process, and passes each exception on to the one it replaces.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        super.onCreate();

        notificationBuilder = new PlaybackNotification();

        // Goes to the foreground with an empty-song notification before the database is opened.
        startForeground(PlaybackNotification.notificationId, notificationBuilder.sendNotification(this, false, Song.Empty, null));

        // Paired with releaseHelper in onDestroy; each getHelper must be matched by one release.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        parserDao = databaseHelper.getParserDao();
        stationDao = databaseHelper.getStationDao();

        // Registered last, so a failure earlier in onCreate leaves no receiver registered.
        registerExitReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ErrorReporter.debug("Calling onDestroy");

        stopForeground(true);
        try {
            // Android throws if the receiver is not registered, and that exception is ignored here
            // so the helper is still released.
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
        OpenHelperManager.releaseHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defers to the default start behaviour, so starting adds nothing beyond onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs and broadcasts, then hands the exception to the replaced handler, which ends the
        // process.
        ErrorReporter.error(e, "UncaughtException in AudioPlayerService");

        // Carries no extras; receivers learn only that the service hit an uncaught error.
        Intent i = new Intent();
        i.setAction("com.solteria:audio:errorbroadcast");

        sendBroadcast(i);
        if (previousHandler != null) previousHandler.uncaughtException(t, e);
    }
}
