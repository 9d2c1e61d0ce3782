/*
 * Returns a fixed User-Agent value naming the HTTP client and its version.
 */
package com.galbevel.sdk.okhttp3.internal;

public final class Version {
    public static String userAgent() {
        return "okhttp/3.8.0";
    }
}
