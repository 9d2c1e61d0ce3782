/*
 * Builds the query string that AsyncHttpClient appends after "?".
 */
package com.quadania.mobileappsdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they were put; a null value is left out.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A pair with a null key or a null value is dropped. Putting an existing key again
        // replaces its value but keeps its first position, as LinkedHashMap does.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * The URL-encoded query, e.g. "a=1&b=x+y".
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // "&" goes only between pairs, never before the first one.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
