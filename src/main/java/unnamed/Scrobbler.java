package unnamed;

import com.solteria.model.Song;

/**
 * Tells Last.fm what plays: the song now playing, and a song that has finished as a scrobble.
 */
public interface Scrobbler {

    void updateNowPlaying(Song song);

    void scrobble(Song song);

    void release();
}
