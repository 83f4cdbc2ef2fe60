/*
 * Fetches the station's metaFile and reads artist and title from its "current" JSON object. Any
 * fetch or parse failure, a missing key included, is logged as a warning and gives a song with an
 * empty artist and title.
 */
package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.util.HashMap;

import org.json.JSONObject;

/** Reads the station's metaFile as JSON: {"current": {"artist": "...", "title": "..."}}. */
public class RadioZetSongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            String body = ApiClient.get(Settings.url(station.getMetaFile()), new HashMap<>());
            JSONObject now = new JSONObject(body).getJSONObject("current");
            return SongParser.song(now.getString("artist"), now.getString("title"));
        } catch (Exception e) {
            ErrorReporter.warn(e, "RadioZetSongParser: no title");
            return SongParser.song("", "");
        }
    }
}
