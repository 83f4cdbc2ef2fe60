/*
 * Plays a network audio stream with ExoPlayer on a dedicated HandlerThread and reports progress
 * through the notify methods of BasePlayer. play posts a task that builds a new SimpleExoPlayer,
 * attaches audio-session, metadata and state listeners, and prepares a progressive source loaded
 * through OkHttp. stop and reset post their own tasks to the same worker, so these tasks run in
 * the order posted. The worker writes player and audioSessionId, which are volatile because other
 * threads read them. ICY stream titles are split in two and passed to notifyTrack.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.solteria.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class StreamPlayer extends BasePlayer implements StreamPlayerListener {

    /**
     * Null until the first play task runs; each play task replaces it with a new instance.
     */
    private volatile SimpleExoPlayer player;
    private volatile int audioSessionId;
    /**
     * Set when the play task runs, not when play is called.
     */
    private String currentUrl;
    private WorkerThread workerThread;
    /**
     * State 3 reports ready and then playing, in that order. States 1, 2 and 4 are only logged.
     * onPlayerError reports an error.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        // playWhenReady is only logged, so reaching ready reports playing even when playback is
        // paused, and reports it again after each rebuffer.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            ErrorReporter.debug("onPlayerStateChanded: %s %s", playWhenReady, playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    ErrorReporter.debug("Idle");
                    break;
                case Player.STATE_BUFFERING:
                    ErrorReporter.debug("Buffering");
                    break;
                case Player.STATE_READY:
                    ErrorReporter.debug("Ready");
                    StreamPlayer.this.notifyReady();
                    StreamPlayer.this.notifyPlaying();
                    break;
                case Player.STATE_ENDED:
                    ErrorReporter.debug("Ended");
                    break;
            }
        }

        // The exception is not passed on; listeners learn only that an error occurred.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            ErrorReporter.debug("onPlayerError");
            StreamPlayer.this.notifyError();
        }
    };

    /**
     * start must precede initHandler, and initHandler must precede any post, since post uses the
     * handler it creates.
     */
    public StreamPlayer() {
        workerThread = new WorkerThread("workingThread");
        workerThread.start();
        workerThread.initHandler();
    }

    /**
     * One looper thread per StreamPlayer that runs every posted player task.
     */
    private class WorkerThread extends HandlerThread {

        private Handler handler;

        public WorkerThread(String name) {
            super(name);
            // Handles this thread's own uncaught exceptions only, and logs them with the
            // throwable.
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    ErrorReporter.error(e, "AAAAAAAAAAAAAAAA");
                }
            });
        }

        /**
         * Tasks run one at a time on the worker, in the order posted.
         */
        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        /**
         * getLooper blocks until the thread has prepared its looper.
         */
        public void initHandler() {
            handler = new Handler(getLooper());
        }
    }

    private void playStream(String url) {
        workerThread.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context; PREFER mode ranks extension renderers ahead of the
                // platform ones when both are available.
                player = new SimpleExoPlayer.Builder(App.getInstance().getApplicationContext(),
                        new DefaultRenderersFactory(App.getInstance().getApplicationContext(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                        .build();
                // Lets the player hold a wake lock while playing, which needs the WAKE_LOCK
                // permission.
                player.setHandleWakeLock(true);
                // Captures the initial session id; the listener below records later changes.
                audioSessionId = player.getAudioSessionId();
                player.addAudioListener(new AudioListener() {
                    @Override
                    public void onAudioSessionIdChanged(int audioSessionId) {
                        ErrorReporter.debug("SessionID: %s", audioSessionId);
                        StreamPlayer.this.audioSessionId = audioSessionId;
                    }
                });
                // Metadata from the stream, such as ICY entries, goes to handleMetadata.
                player.addMetadataOutput(metadata -> handleMetadata(metadata));
                currentUrl = url;
                ErrorReporter.debug("Playing: %s", currentUrl);
                Handler mainHandler = new Handler();

                // Added before prepare, so no state change of this player is missed.
                player.addListener(playerListener);

                // Create okhttp client with one-second timeouts
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                // A connect, read or write that stalls for over a second fails the load.
                clientBuilder.connectTimeout(1L, TimeUnit.SECONDS);
                clientBuilder.readTimeout(1L, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(1L, TimeUnit.SECONDS);
                // Follows redirects, including those between HTTP and HTTPS.
                clientBuilder.followRedirects(true);
                clientBuilder.followSslRedirects(true);
                OkHttpClient client = clientBuilder.build();

                // Produces DataSource instances through which media data is loaded.
                HttpDataSourceFactory dataSourceFactory = new HttpDataSourceFactory(client, "Scrobble FM",
                        new TransferListener() {
                            @Override
                            public void onTransferStart(DataSource source,
                                          DataSpec dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferStart");
                            }

                            @Override
                            public void onTransferInitializing(DataSource source,
                                          DataSpec dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferInitializing: %s, %s, %s", source, dataSpec, isNetwork);
                            }

                            @Override
                            public void onBytesTransferred(DataSource source,
                                          DataSpec dataSpec, boolean isNetwork,
                                          int bytesTransferred) {
                            }

                            @Override
                            public void onTransferEnd(DataSource source,
                                          DataSpec dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferEnd");
                            }
                        }
                );

                // Detects the stream's container format from the data.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


                ProgressiveMediaSource.Factory factory =
                        new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                // Failed loads are excluded for 100 ms, and a minimum retry count of zero requires
                // no retries before an error is reported.
                factory.setLoadErrorHandlingPolicy(new LoadErrorHandlingPolicy() {
                    @Override
                    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
                        return 100L;
                    }

                    @Override
                    public int getMinimumLoadableRetryCount(int dataType) {
                        return 0;
                    }
                });
                ProgressiveMediaSource mediaSource = factory.createMediaSource(Uri.parse(url));

                // Prepare the player with the source.
                player.setPlayWhenReady(true);
                // playWhenReady is already true, so playback starts once the source is ready,
                // which fires notifyReady and notifyPlaying.
                player.prepare(mediaSource);
            }

            /**
             * Extracts track info from stream metadata.
             *
             * @param metadata The metadata.
             */
            private void handleMetadata(Metadata metadata) {
                ErrorReporter.debug("MetaData: " + metadata.toString());
                if (metadata != null) {
                    // Entries other than IcyInfo and IcyHeaders are ignored.
                    for (int i = 0, count = metadata.length(); i < count; i++) {
                        Metadata.Entry entry = metadata.get(i);
                        if (entry instanceof IcyInfo) {
                            IcyInfo icyInfo = (IcyInfo) entry;
                            String track = icyInfo.title;
                            // Only a value with exactly one " - " separator is reported. "A - B"
                            // notifies ("A", "B"), while "A", "A - B - C" or no title notifies
                            // nothing.
                            String[] trackParts = track == null ? new String[0] : track.split(" - ");
                            if (trackParts.length == 2) {
                                notifyTrack(trackParts[0], trackParts[1]);
                            }
                        } else if (entry instanceof IcyHeaders) {
                            IcyHeaders icyHeaders = (IcyHeaders) entry;
                            String stationName = icyHeaders.name;
                            String genre = icyHeaders.genre;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        // This reads the field on the caller's thread. Before a play task has built the player on
        // the worker, the state is idle.
        SimpleExoPlayer player = this.player;
        return player == null ? Player.STATE_IDLE : player.getPlaybackState();
    }

    /**
     * A play call still queued on the worker is not reflected until its task runs; the value is
     * null before any has run.
     */
    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Only queues the build and returns before the player exists.
     */
    @Override
    public void play(String streamUrl) {
        playStream(streamUrl);
    }

    @Override
    public void stop() {
        // The posted task queues behind any pending play task, so player.stop() runs on the newest
        // player. The worker stays alive for the next play.
        if (workerThread.isAlive()) {
            // Skipped when the worker thread is no longer alive, in which case stop does nothing.
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.debug("Stopping player");
                    // The null check covers a stop issued before any play has run.
                    if (player != null) player.stop();
                }
            });
        }
    }

    /**
     * Releases the previous stream's player on the worker before the next play builds a new one.
     */
    @Override
    public void reset() {
        // The superclass reset runs on the caller's thread, before the release is queued.
        super.reset();
        workerThread.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    // Its own errors (a release that times out) are not the next stream's.
                    player.removeListener(playerListener);
                    // Frees this player's resources; the field keeps pointing at it until the next
                    // play task replaces it.
                    player.release();
                }
            }
        });
    }

    /**
     * The audio session of the newest player, which the equalizer attaches to; 0 before the
     * first play.
     */
    public int getAudioSessionId() {
        // A volatile read, so any thread sees the worker's latest value.
        return audioSessionId;
    }

}
