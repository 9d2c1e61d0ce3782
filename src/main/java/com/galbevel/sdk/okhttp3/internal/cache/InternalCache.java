package com.galbevel.sdk.okhttp3.internal.cache;

import com.galbevel.sdk.okhttp3.Request;
import com.galbevel.sdk.okhttp3.Response;

import java.io.IOException;

public interface InternalCache {
    Response get(Request request) throws IOException;

    CacheRequest put(Response response) throws IOException;

    void remove(Request request) throws IOException;

    /**
     * Takes the cached response first and the network response second.
     */
    void update(Response cached, Response network);

    void trackConditionalCacheHit();

    void trackResponse(CacheStrategy cacheStrategy);
}
