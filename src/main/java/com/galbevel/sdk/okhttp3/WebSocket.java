/*
 * Declares a web socket that sends text or binary messages and reports the bytes still queued. It
 * ends either by a graceful close with a code and optional reason or by an immediate cancel. The
 * nested factory opens one for a request and a listener.
 */
package com.galbevel.sdk.okhttp3;

import android.support.annotation.Nullable;

import okhttp3.Request;
import okhttp3.WebSocketListener;
import okio.ByteString;

public interface WebSocket {
    Request request();

    long queueSize();

    boolean send(String text);

    boolean send(ByteString bytes);

    boolean close(int code, @Nullable String reason);

    void cancel();

    public interface Factory {
        WebSocket newWebSocket(Request request, WebSocketListener listener);
    }
}
