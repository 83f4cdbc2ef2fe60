package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.util.HashMap;

/**
 * Reads the ICY server's status line at the station's metaFile ("7.html":
 * listeners,status,peak,max,unique,bitrate,Artist - Title); the song is the seventh field.
 */
public class IcyMeta2SongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            String body = ApiClient.get(Settings.url(station.getMetaFile()), new HashMap<>()).replaceAll("<[^>]*>", "");
            return SongParser.song(body.split(",", 7)[6]);
        } catch (Exception e) {
            ErrorReporter.warn(e, "IcyMeta2SongParser: no title");
            return SongParser.song("", "");
        }
    }
}
