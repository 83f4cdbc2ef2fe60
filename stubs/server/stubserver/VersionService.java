package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** The version check: /api/version.json of the sync host answers stubs/data/misc/version.json. */
public final class VersionService {

    public static final String PATH = "/api/version.json";

    private VersionService() {
    }

    public static void serve(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 200, "application/json", StubServer.read("misc/version.json"));
    }
}
