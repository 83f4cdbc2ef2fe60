package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The YouTube Data API search (host www.googleapis.com, path /youtube/v3/search): answers the
 * videos of lastfm/videos.txt ("artist|video id|title" a line) whose artist the query names.
 */
public final class YouTubeService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        // Only the q parameter is read; key, part, maxResults and the rest are ignored, whereas
        // the real Data API honours them and rejects a request without a key.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) {
                query = URLDecoder.decode(pair.substring(2), "UTF-8").toLowerCase();
            }
        }
        List<String> items = new ArrayList<>();
        for (String line : StubServer.read("lastfm/videos.txt").split("\n")) {
            String[] video = line.trim().split("\\|");
            if (video.length == 3 && query.contains(video[0].toLowerCase())) {
                items.add("{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"" + video[1] + "\"},\"snippet\":{\"title\":\""
                        + video[2].replace("\"", "\\\"") + "\",\"thumbnails\":{\"medium\":{\"url\":\"https://i.ytimg.com/vi/"
                        + video[1] + "/mqdefault.jpg\"}}}}");
            }
        }
        StubServer.send(exchange, 200, "application/json", "{\"kind\":\"youtube#searchListResponse\",\"items\":[" + String.join(",", items) + "]}");
    }
}
