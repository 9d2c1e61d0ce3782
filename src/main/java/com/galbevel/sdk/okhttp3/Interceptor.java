/*
 * Defines a hook that receives a request's chain and returns a response, and may call proceed with
 * the original or a rewritten request. The chain's connection may be null.
 */
package com.galbevel.sdk.okhttp3;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    public interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;

        @Nullable
        Connection connection();
    }
}
