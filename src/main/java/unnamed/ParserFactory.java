/*
 * Chooses a song parser for a station by comparing its parser title, exactly and case-sensitively,
 * with eight names, and returns a new parser of the matching kind on each call. Any other title
 * falls back to the same parser as the first name, and a null title fails on equals.
 */
package unnamed;

import com.solteria.model.Station;

import java.util.HashMap;

public class ParserFactory {

    public ParserFactory() {
        new HashMap<>();
    }

    public SongParser createParser(Station station) {
        String parserType = station.parser.title;
        if (parserType.equals("icymeta")) {
            return new IcyMetaSongParser();
        } else if (parserType.equals("icymeta2")) {
            return new IcyMeta2SongParser();
        } else if (parserType.equals("antyradio")) {
            return new AntyradioSongParser();
        } else if (parserType.equals("radiozet")) {
            return new RadioZetSongParser();
        } else if (parserType.equals("pls")) {
            return new PlsSongParser();
        } else if (parserType.equals("tuba")) {
            return new TubaSongParser();
        } else if (parserType.equals("rmf")) {
            return new RmfSongParser();
        } else if (parserType.equals("eska")) {
            return new EskaSongParser();
        } else {
            return new IcyMetaSongParser();
        }
    }
}
