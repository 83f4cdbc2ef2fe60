package unnamed;

import com.solteria.model.Song;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends now playing and scrobbles one after another on its own thread, so a slow or failing
 * Last.fm call never holds up the song update. A scrobble carries the time its song started: the
 * time the song was announced as now playing, or the time of the scrobble for a song never
 * announced.
 */
public class DefaultScrobbler implements Scrobbler {

    private final ScrobblerBackend backend;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Song current;
    private int currentStart;
    private Song previous;
    private int previousStart;

    public DefaultScrobbler(ScrobblerBackend backend) {
        this.backend = backend;
    }

    @Override
    public synchronized void updateNowPlaying(final Song song) {
        if (!song.equals(current)) {
            previous = current;
            previousStart = currentStart;
            current = song;
            currentStart = now();
        }
        submit(() -> backend.updateNowPlaying(song), "Now playing not sent");
    }

    @Override
    public synchronized void scrobble(final Song song) {
        final int startedAt = song.equals(previous) ? previousStart : song.equals(current) ? currentStart : now();
        submit(() -> backend.scrobble(song, startedAt), "Scrobble not sent");
    }

    @Override
    public void release() {
        executor.shutdown();
    }

    private void submit(final Runnable call, final String failure) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                ErrorReporter.warn(e, failure);
            }
        });
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
