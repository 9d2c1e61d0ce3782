/*
 * Represents a cache entry being written: body gives the sink for the response bytes, and abort
 * abandons the write.
 */
package com.galbevel.sdk.okhttp3.internal.cache;

import com.galbevel.gasdk.okio.Sink;

import java.io.IOException;

public interface CacheRequest {
    Sink body() throws IOException;

    void abort();
}
