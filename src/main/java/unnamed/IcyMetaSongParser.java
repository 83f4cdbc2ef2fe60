/*
 * Opens the station's MP3 stream with the ICY metadata header, skips the audio up to the first
 * metadata block, and takes the title from between StreamTitle=' and the next ';. Any failure
 * gives an empty song, including a missing icy-metaint header, for which parseInt receives null
 * and throws.
 */
package unnamed;

import com.solteria.Settings;
import com.solteria.model.Song;
import com.solteria.model.Station;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the ICY metadata of the station's stream itself: asks for it with "Icy-MetaData: 1",
 * skips icy-metaint bytes of audio and takes StreamTitle from the metadata block that follows.
 */
public class IcyMetaSongParser implements SongParser {

    @Override
    public Song parse(Station station) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Settings.url(station.getMP3Stream().getLink())).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                int metaInt = Integer.parseInt(connection.getHeaderField("icy-metaint"));
                // readFully blocks until exactly metaInt audio bytes have been read; with
                // icy-metaint: 16000 it discards 16000 bytes.
                in.readFully(new byte[metaInt]);
                // The length byte counts 16-byte units: a byte of 2 means 32 bytes of metadata,
                // and a byte of 0 means an empty block.
                byte[] metadata = new byte[in.readUnsignedByte() * 16];
                in.readFully(metadata);
                String text = new String(metadata, StandardCharsets.UTF_8);
                // start points just past the 13-character marker, and the title runs from there to
                // the next "';".
                int start = text.indexOf("StreamTitle='") + "StreamTitle='".length();
                return SongParser.song(text.substring(start, text.indexOf("';", start)));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            ErrorReporter.warn(e, "IcyMetaSongParser: no title");
            return SongParser.song("", "");
        }
    }
}
