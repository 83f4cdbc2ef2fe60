package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Station data (stubs/data/data): the encrypted sync file with its Last-Modified header (host
 * radio-sync.example, which also answers the version check), the popular page list
 * (station-service.example), encrypted remote category lists (lists.example/NAME.data from
 * list_NAME.json) and the help page (audio-site.example).
 */
public final class StationDataService implements HttpHandler {

    /**
     * Fixed value, so the sync file always reports the same modification time; a real HTTP
     * server's Last-Modified header reports when the resource last changed.
     */
    public static final String LAST_MODIFIED = "Mon, 01 Mar 2021 10:00:00 GMT";

    static void register(StubServer server) {
        StationDataService service = new StationDataService();
        for (String host : new String[] {"radio-sync.example", "station-service.example", "lists.example", "audio-site.example"}) {
            server.host(host, service);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getPath().split("/")[1];
        String path = StubServer.path(exchange);
        if (host.equals("radio-sync.example") && path.equals(VersionService.PATH)) {
            VersionService.serve(exchange);
        } else if (host.equals("radio-sync.example") && path.equals("/api/sync_tests2.data")) {
            exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
            StubServer.send(exchange, 200, "application/octet-stream", encrypt(StubServer.read("data/sync.json")));
        } else if (host.equals("station-service.example") && path.equals("/popular")) {
            StubServer.send(exchange, 200, "application/json", StubServer.read("data/popular.json"));
        } else if (host.equals("lists.example") && path.matches("/\\w+\\.data")) {
            String name = path.substring(1, path.length() - ".data".length());
            StubServer.send(exchange, 200, "application/octet-stream", encrypt(StubServer.read("data/list_" + name + ".json")));
        } else if (host.equals("audio-site.example") && path.equals("/api/help/help.html")) {
            StubServer.send(exchange, 200, "text/html", StubServer.read("data/help.html"));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    /** "<a>@<b>": a the Base64 AES/CBC cipher text, b the Base64 IV; the key is SHA-256 of the app's package name. */
    static String encrypt(String json) throws IOException {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("com.solteria".getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(data) + "@" + Base64.getEncoder().encodeToString(iv);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
