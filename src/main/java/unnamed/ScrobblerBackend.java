package unnamed;

import com.solteria.App;
import com.solteria.model.Song;

import de.umass.lastfm.Session;
import de.umass.lastfm.Track;

/**
 * The Last.fm calls for the scrobbler, made with the application's session. Without a session
 * (nobody logged in) nothing is sent.
 */
public class ScrobblerBackend {

    private final App app;

    public ScrobblerBackend(App app) {
        this.app = app;
    }

    public void updateNowPlaying(Song song) {
        Session session = app.getSession();
        if (session != null) {
            Track.updateNowPlaying(song.getArtist().getName(), song.getTitle(), session);
        }
    }

    /** @param startedAt when the song started playing, in seconds since the epoch */
    public void scrobble(Song song, int startedAt) {
        Session session = app.getSession();
        if (session != null) {
            Track.scrobble(song.getArtist().getName(), song.getTitle(), startedAt, session);
        }
    }
}
