package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Host "streams", path /STATION_ID: an endless MP3 stream of silent MPEG-1 Layer III frames
 * (32 kbit/s, 44.1 kHz, mono; generated here, no encoder), sent at playing speed after a short
 * head start. With the request header "Icy-MetaData: 1" it carries ICY metadata every 8192 bytes
 * ("StreamTitle='Artist - Title';" when the title changes, an empty block otherwise). The titles
 * come from data/play/playlist.txt ("seconds|Artist - Title" a line), in turn, counted from the
 * server's start, so every listener hears the same song at the same time.
 */
final class StreamService {

    static final int META_INT = 8192;
    private static final int FRAME_BYTES = 104;            // 144 * 32000 / 44100, no padding
    private static final double FRAME_SECONDS = 1152 / 44100.0;
    private static final double HEAD_START_SECONDS = 3;
    private static final long START = System.currentTimeMillis();

    static void register(StubServer server) {
        server.host("streams", StreamService::stream);
    }

    /** The title playing now, seconds after the server started. */
    static String titleAt(double seconds) throws IOException {
        List<Object[]> songs = new ArrayList<>();
        double total = 0;
        for (String line : StubServer.read("play/playlist.txt").split("\n")) {
            String[] parts = line.split("\\|", 2);
            if (line.startsWith("#") || parts.length < 2) continue;
            total += Double.parseDouble(parts[0]);
            songs.add(new Object[]{total, parts[1].trim()});
        }
        double at = seconds % total;
        for (Object[] song : songs) {
            if (at < (Double) song[0]) return (String) song[1];
        }
        return (String) songs.get(songs.size() - 1)[1];
    }

    static String titleNow() throws IOException {
        return titleAt((System.currentTimeMillis() - START) / 1000.0);
    }

    private static void stream(HttpExchange exchange) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", "Station " + StubServer.path(exchange).substring(1));
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        exchange.sendResponseHeaders(200, 0);
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x10; frame[3] = (byte) 0xC4;
        long started = System.currentTimeMillis();
        long frames = 0;
        int untilMeta = META_INT;
        String lastTitle = null;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                for (int i = 0; i < FRAME_BYTES; ) {
                    int n = Math.min(FRAME_BYTES - i, untilMeta);
                    out.write(frame, i, n);
                    i += n;
                    untilMeta -= n;
                    if (icy && untilMeta == 0) {
                        String title = titleNow();
                        out.write(metadata(title.equals(lastTitle) ? null : title));
                        lastTitle = title;
                        untilMeta = META_INT;
                    }
                }
                frames++;
                long due = started + (long) ((frames * FRAME_SECONDS - HEAD_START_SECONDS) * 1000);
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    out.flush();
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    private static byte[] metadata(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
