/*
 * Fetches the station's metaFile and pulls it through an XML pull parser, taking the first artist
 * element and the first title element it meets, wherever they sit in the document. Parsing stops
 * as soon as both are set, so later songs are never read.
 */
package unnamed;

import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the station's metaFile as an XML playlist
 * (&lt;playlist&gt;&lt;song&gt;&lt;artist/&gt;&lt;title/&gt;&lt;/song&gt;...); the first song plays now.
 */
public class RmfSongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
            xml.setInput(new StringReader(ApiClient.get(Settings.url(station.getMetaFile()), new HashMap<>())));
            String artist = null;
            String title = null;
            // If either tag is missing, its null reaches SongParser.song below, whose trim throws;
            // the catch then returns the empty song.
            while ((artist == null || title == null) && xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("artist")) {
                    // nextText reads the element's text and leaves the parser on the end tag, so
                    // the next call to next moves past it.
                    artist = xml.nextText();
                } else if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("title")) {
                    title = xml.nextText();
                }
            }
            return SongParser.song(artist, title);
        } catch (Exception e) {
            ErrorReporter.warn(e, "RmfSongParser: no title");
            return SongParser.song("", "");
        }
    }
}
