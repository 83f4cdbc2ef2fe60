package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Host "nowplaying", path /PARSER/STATION_ID (a station's metaFile, e.g.
 * http://nowplaying/rmf/301; tuba's carries a query, http://nowplaying/tuba/301?id=301, since its
 * parser appends "&cid..."): the song the station's stream plays now (StreamService's playlist),
 * in the format of the parser named in the path.
 */
final class NowPlayingService {

    static void register(StubServer server) {
        server.host("nowplaying", NowPlayingService::nowPlaying);
    }

    private static void nowPlaying(HttpExchange exchange) throws IOException {
        String[] path = StubServer.path(exchange).split("/");
        String song = StreamService.titleNow();
        String[] parts = song.split(" - ", 2);
        String artist = "\"artist\":" + q(parts[0]);
        String title = "\"title\":" + q(parts[1]);
        String body;
        String type = "application/json";
        switch (path.length > 1 ? path[1] : "") {
            case "icymeta2":
                body = "<html><body>1,1,1,100,1,32," + song + "</body></html>";
                type = "text/html";
                break;
            case "antyradio":
                body = "{" + artist + "," + title + "}";
                break;
            case "radiozet":
                body = "{\"current\":{" + artist + "," + title + "}}";
                break;
            case "eska":
                body = "[{" + artist + "," + title + "}]";
                break;
            case "tuba":
                body = "[{\"artist_name\":" + q(parts[0]) + ",\"song_title\":" + q(parts[1]) + "}]";
                break;
            case "pls":
                body = "[playlist]\nNumberOfEntries=1\nFile1=http://streams/" + (path.length > 2 ? path[2] : "")
                        + "\nTitle1=" + song + "\nLength1=-1\nVersion=2\n";
                type = "audio/x-scpls";
                break;
            case "rmf":
                body = "<playlist><song><artist>" + xml(parts[0]) + "</artist><title>" + xml(parts[1])
                        + "</title></song></playlist>";
                type = "text/xml";
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "no such parser");
                return;
        }
        StubServer.send(exchange, 200, type, body);
    }

    private static String q(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;");
    }
}
