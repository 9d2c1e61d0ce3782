package com.quadania.mobileappsdk.http;

import android.app.Activity;

/**
 * The answer to one AsyncHttpClient request, on the main thread: onSuccess for 2xx, onFailure for
 * any other status, onNetErrorResponse when no answer came (by default the same as onFailure).
 */
public abstract class ZTNewAsyncHttpResponseHandler {
    protected final Activity mActivity;

    public ZTNewAsyncHttpResponseHandler(Activity activity) {
        mActivity = activity;
    }

    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(Throwable error, String content);

    /**
     * Override this to tell a network error from an HTTP failure. content is null on this path.
     */
    public void onNetErrorResponse(Throwable error, String content) {
        onFailure(error, content);
    }
}
