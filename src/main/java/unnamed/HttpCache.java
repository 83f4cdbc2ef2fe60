package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Response cache for okhttp requests. Lookup, removal and writing may fail with
 * NoSuchAlgorithmException.
 */
public interface HttpCache {
    okhttp3.a0 get(okhttp3.y request) throws NoSuchAlgorithmException;

    void trackResponse(CacheTracker request);

    void update(okhttp3.a0 cached, okhttp3.a0 network);

    void remove(okhttp3.y request) throws IOException, NoSuchAlgorithmException;

    CacheWriter put(okhttp3.a0 response) throws NoSuchAlgorithmException;

    void trackConditionalCacheHit();
}
