package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.solteria.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays stream URLs on a dedicated HandlerThread. The player is created and stopped only through
 * tasks posted to that thread.
 */
public class StreamPlayer extends BasePlayer implements StreamPlayerListener {

    private com.google.android.exoplayer2.p0 player;
    private String currentUrl;
    private WorkerThread workerThread;
    /**
     * State 3 reports ready and then playing, in that order. States 1, 2 and 4 are only logged. n
     * reports an error.
     */
    private com.google.android.exoplayer2.f0.b playerListener = new com.google.android.exoplayer2.f0.b() {
        @Override
        public void e(boolean playWhenReady, int playbackState) {
            ErrorReporter.debug("onPlayerStateChanded: %s %s", playWhenReady, playbackState);
            switch (playbackState) {
                case 1:
                    ErrorReporter.debug("Idle");
                    break;
                case 2:
                    ErrorReporter.debug("Buffering");
                    break;
                case 3:
                    ErrorReporter.debug("Ready");
                    StreamPlayer.this.notifyReady();
                    StreamPlayer.this.notifyPlaying();
                    break;
                case 4:
                    ErrorReporter.debug("Ended");
                    break;
            }
        }

        @Override
        public void n(ExoPlaybackException error) {
            ErrorReporter.debug("onPlayerError");
            StreamPlayer.this.notifyError();
        }
    };

    /**
     * The thread must be started before initHandler. HandlerThread.getLooper() returns null for a
     * thread that is not alive.
     */
    public StreamPlayer() {
        workerThread = new WorkerThread("workingThread");
        workerThread.start();
        workerThread.initHandler();
    }

    private class WorkerThread extends HandlerThread {

        private Handler handler;

        public WorkerThread(String name) {
            super(name);
            // Installs the process-wide default handler, not one for this thread only. It applies
            // to every thread without its own handler and logs a fixed message without the
            // throwable.
            HandlerThread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    ErrorReporter.error("AAAAAAAAAAAAAAAA");
                }
            });
        }

        /**
         * initHandler must have run first, or handler is null.
         */
        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        public void initHandler() {
            handler = new Handler(getLooper());
        }
    }

    /**
     * Each call posts a task that builds a new player and overwrites the player field. Tasks run
     * in posting order on the worker thread.
     */
    private void playStream(String url) {
        workerThread.post(new Runnable() {
            @Override
            public void run() {
                player = new com.google.android.exoplayer2.p0.b(App.getInstance().getApplicationContext(),
                        new com.google.android.exoplayer2.u(App.getInstance().getApplicationContext(), 2))
                        .a();
                player.U(true);
                player.J(new com.google.android.exoplayer2.audio.k() {
                    @Override
                    public void a(int audioSessionId) {
                        ErrorReporter.debug("SessionID: %s", audioSessionId);
                    }
                });
                // Stream metadata goes to handleMetadata.
                player.L(metadata -> handleMetadata(metadata));
                currentUrl = url;
                ErrorReporter.debug("Playing: %s", currentUrl);
                Handler mainHandler = new Handler();

                player.K(playerListener);

                // Create okhttp client with one-second timeouts
                okhttp3.w.b clientBuilder = new okhttp3.w.b();
                clientBuilder.d(1L, TimeUnit.SECONDS);
                clientBuilder.g(1L, TimeUnit.SECONDS);
                clientBuilder.h(1L, TimeUnit.SECONDS);
                clientBuilder.e(true);
                clientBuilder.f(true);
                okhttp3.w client = clientBuilder.a();

                // Produces DataSource instances through which media data is loaded.
                HttpDataSourceFactory dataSourceFactory = new HttpDataSourceFactory(client, "Scrobble FM",
                        new com.google.android.exoplayer2.upstream.q() {
                            @Override
                            public void e(com.google.android.exoplayer2.upstream.i source,
                                          com.google.android.exoplayer2.upstream.j dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferStart");
                            }

                            @Override
                            public void g(com.google.android.exoplayer2.upstream.i source,
                                          com.google.android.exoplayer2.upstream.j dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferInitializing: %s, %s, %s", source, dataSpec, isNetwork);
                            }

                            @Override
                            public void d(com.google.android.exoplayer2.upstream.i source,
                                          com.google.android.exoplayer2.upstream.j dataSpec, boolean isNetwork,
                                          int bytesTransferred) {
                            }

                            @Override
                            public void c(com.google.android.exoplayer2.upstream.i source,
                                          com.google.android.exoplayer2.upstream.j dataSpec, boolean isNetwork) {
                                ErrorReporter.debug("onTransferEnd");
                            }
                        }
                );

                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


                com.google.android.exoplayer2.source.s.a factory =
                        new com.google.android.exoplayer2.source.s.a(dataSourceFactory, extractorsFactory);
                factory.b(new com.google.android.exoplayer2.upstream.o() {
                    @Override
                    public long b(int dataType, long loadDurationMs, IOException exception, int errorCount) {
                        return 100L;
                    }

                    @Override
                    public int a(int dataType) {
                        return 0;
                    }
                });
                com.google.android.exoplayer2.source.s mediaSource = factory.a(Uri.parse(url));

                // Prepare the player with the source.
                player.V(true);
                player.P(mediaSource);
            }

            /**
             * Extracts track info from stream metadata.
             *
             * @param metadata The metadata.
             */
            private void handleMetadata(Metadata metadata) {
                ErrorReporter.debug("MetaData: " + metadata.toString());
                if (metadata != null) {
                    for (int i = 0, count = metadata.d(); i < count; i++) {
                        Metadata.Entry entry = metadata.c(i);
                        if (entry instanceof IcyInfo) {
                            IcyInfo icyInfo = (IcyInfo) entry;
                            String track = icyInfo.c;
                            // Only a value with exactly one " - " separator is reported. "A - B"
                            // notifies ("A", "B"), while "A" or "A - B - C" notifies nothing.
                            String[] trackParts = icyInfo.c.split(" - ");
                            if (trackParts.length == 2) {
                                notifyTrack(trackParts[0], trackParts[1]);
                            }
                        } else if (entry instanceof IcyHeaders) {
                            IcyHeaders icyHeaders = (IcyHeaders) entry;
                            String artist = icyHeaders.d;
                            String genre = icyHeaders.c;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        // This reads the field on the caller's thread. It requires a play task to have already
        // built the player on the worker; otherwise player is null.
        com.google.android.exoplayer2.p0 player = this.player;
        player.N();
        return player.a();
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void play(String streamUrl) {
        playStream(streamUrl);
    }

    @Override
    public void stop() {
        // Does nothing once the worker has ended. The posted task queues behind any pending play
        // task, so player.m() runs on the newest player before the thread quits.
        if (workerThread.isAlive()) {
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.debug("Stopping player");
                    player.m();
                    com.solteria.R();
                    ErrorReporter.debug(" quit");
                    // Quitting is final. The worker is never restarted, so tasks posted by later
                    // play() calls do not run.
                    workerThread.quit();
                    ErrorReporter.debug(" end quit");
                }
            });
        }
    }

}
