package unnamed;

import com.solteria.model.Artist;
import com.solteria.model.Song;
import com.solteria.model.Station;

/**
 * Reads the song a station plays now. The parsers other than icymeta read the station's metaFile
 * address, each in the format its name stands for. A failed read gives a song with an empty
 * artist and title, which the player service shows as "no data".
 */
public interface SongParser {

    Song parse(Station station);

    /** A song from "Artist - Title"; without " - " the whole text is the title. */
    static Song song(String artistAndTitle) {
        String[] parts = artistAndTitle.trim().split(" - ", 2);
        return song(parts.length == 2 ? parts[0] : "", parts[parts.length - 1]);
    }

    static Song song(String artist, String title) {
        Song song = new Song();
        song.setArtist(new Artist(artist.trim()));
        song.setTitle(title.trim());
        return song;
    }
}
