/*
 * Declares an HTTP response cache over OkHttp types: look up, store, update and remove responses,
 * plus hooks that count cache strategies and conditional hits. Lookups, stores and removals may
 * throw NoSuchAlgorithmException.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;

public interface HttpCache {
    Response get(Request request) throws NoSuchAlgorithmException;

    void trackResponse(CacheStrategy request);

    void update(Response cached, Response network);

    void remove(Request request) throws IOException, NoSuchAlgorithmException;

    CacheRequest put(Response response) throws NoSuchAlgorithmException;

    void trackConditionalCacheHit();
}
