package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.util.HashMap;

/** Reads the station's metaFile as a PLS playlist; the song is the "Title1=Artist - Title" entry. */
public class PlsSongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            for (String line : ApiClient.get(Settings.url(station.getMetaFile()), new HashMap<>()).split("\r?\n")) {
                if (line.startsWith("Title1=")) {
                    return SongParser.song(line.substring("Title1=".length()));
                }
            }
        } catch (Exception e) {
            ErrorReporter.warn(e, "PlsSongParser: no title");
        }
        return SongParser.song("", "");
    }
}
