/*
 * Fetches the station's metaFile URL and takes the first entry of the JSON array as the song now
 * playing; any failure gives an empty song instead.
 */
package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the station's metaFile as JSON: [{"artist": "...", "title": "..."}, ...], the song playing now first. */
public class EskaSongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            String body = ApiClient.get(Settings.url(station.getMetaFile()), new HashMap<>());
            // An empty array makes getJSONObject(0) throw, which also ends in the empty song
            // below, as does a missing artist or title key.
            JSONObject now = new JSONArray(body).getJSONObject(0);
            return SongParser.song(now.getString("artist"), now.getString("title"));
        } catch (Exception e) {
            ErrorReporter.warn(e, "EskaSongParser: no title");
            return SongParser.song("", "");
        }
    }
}
