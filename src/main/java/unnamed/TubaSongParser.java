/*
 * Fetches now-playing metadata for a station and builds a Song from artist_name and song_title in
 * the first element of the returned JSON array. Any exception while fetching or parsing is logged.
 * In that case the Song gets an empty artist name and title, so callers get a Song object rather
 * than an exception.
 */
package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Artist;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TubaSongParser implements SongParser {
    @Override
    public Song parse(Station station) {
        Song song = new Song();
        try {
            // The appended current time makes the URL differ on every call.
            String json = ApiClient.get(Settings.url(station.getMetaFile()) + "&cid" + System.currentTimeMillis(), new HashMap<>());
            JSONArray nowPlayingJson = new JSONArray(json);
            song.setArtist(new Artist(((JSONObject) nowPlayingJson.get(0)).getString("artist_name").toString()));
            song.setTitle(((JSONObject) nowPlayingJson.get(0)).getString("song_title").toString());
        } catch (Exception e) {
            Logger.info("TubaParser", "Error during getting song data");
            e.printStackTrace();
            Artist artist = new Artist();
            artist.setName("");
            song.setArtist(artist);
            song.setTitle("");
        }
        return song;
    }
}
