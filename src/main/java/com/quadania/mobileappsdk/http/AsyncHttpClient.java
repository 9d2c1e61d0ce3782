/*
 * Each get builds the full URL and queues the call on OkHttp's background threads. It reads the
 * whole answer there, then posts exactly one handler call to the main looper: onSuccess, onFailure
 * or onNetErrorResponse.
 */
package com.quadania.mobileappsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends GET requests in the background and hands each answer to its handler on the main thread.
 */
public class AsyncHttpClient {
    /**
     * One OkHttp client is shared by every AsyncHttpClient instance, so connections and threads
     * are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public void get(String url, RequestParams params, final ZTNewAsyncHttpResponseHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Null or empty params leave the URL unchanged. For example, params a=1 turn "/p" into
        // "/p?a=1".
        String query = params == null ? "" : params.toString();
        Request request = new Request.Builder().url(query.isEmpty() ? url : url + "?" + query).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No answer arrived, so there is no body to pass and content is null.
                        handler.onNetErrorResponse(e, null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int status = response.code();
                final boolean success = response.isSuccessful();
                // The body is read on the background thread, because string() reads from the
                // network and consumes the answer; only the plain values cross to the main thread.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(status, body);
                        } else {
                            // Any status outside 2xx becomes an IOException such as "HTTP 404",
                            // sent together with the body.
                            handler.onFailure(new IOException("HTTP " + status), body);
                        }
                    }
                });
            }
        });
    }
}
