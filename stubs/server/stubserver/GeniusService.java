package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Host "api.genius.com": /search?q=Artist - Title answers from data/play/genius.txt with the
 * song's cover as song_art_image_thumbnail_url (served by this host under /images/), or no hits;
 * /images/NAME serves data/play/NAME.
 */
final class GeniusService {

    static void register(StubServer server) {
        server.host("api.genius.com", GeniusService::answer);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = StubServer.path(exchange);
        if (path.startsWith("/images/")) {
            byte[] image = Files.readAllBytes(new File(StubServer.DATA, "play/" + new File(path).getName()).toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        String query = "";
        for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (param.startsWith("q=")) query = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
        }
        StringBuilder hits = new StringBuilder();
        // Genius needs an access token, matches search text loosely and returns several hits with
        // more fields. Here no token is checked, and only an exact, case-ignoring match of the
        // whole query gives a hit, at most one.
        for (String line : StubServer.read("play/genius.txt").split("\n")) {
            String[] entry = line.split("\\|");
            if (!line.startsWith("#") && entry.length == 2 && entry[0].trim().equalsIgnoreCase(query.trim())) {
                String image = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api.genius.com/images/" + entry[1].trim();
                hits.append("{\"result\":{\"full_title\":\"").append(entry[0].trim().replace("\"", "\\\""))
                        .append("\",\"song_art_image_thumbnail_url\":\"").append(image).append("\"}}");
                break;
            }
        }
        StubServer.send(exchange, 200, "application/json", "{\"response\":{\"hits\":[" + hits + "]}}");
    }
}
