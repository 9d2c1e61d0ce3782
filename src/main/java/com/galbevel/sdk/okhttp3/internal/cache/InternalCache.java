/*
 * Declares the cache operations an HTTP client relies on. It looks up a stored response for a
 * request, stores a response through a writable CacheRequest, removes an entry or updates a cached
 * response from a network one, and records conditional hits and chosen strategies.
 */
package com.galbevel.sdk.okhttp3.internal.cache;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;

import java.io.IOException;

public interface InternalCache {
    Response get(Request request) throws IOException;

    CacheRequest put(Response response) throws IOException;

    void remove(Request request) throws IOException;

    void update(Response cached, Response network);

    void trackConditionalCacheHit();

    void trackResponse(CacheStrategy cacheStrategy);
}
