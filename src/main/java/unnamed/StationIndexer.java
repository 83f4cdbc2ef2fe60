package unnamed;

/**
 * Announces the playing station for on-device search under its web address. The indexing
 * service is not part of this build, so the announcement goes to the debug log.
 */
public final class StationIndexer {

    private StationIndexer() {
    }

    public static void index(String url, String title) {
        ErrorReporter.debug("Indexing station %s: %s", title, url);
    }
}
