package com.galbevel.sdk.okhttp3;

import android.support.annotation.Nullable;

import java.net.Socket;

public interface Connection {
    Route route();

    Socket socket();

    /**
     * May be null, so callers must check the result before reading it.
     */
    @Nullable
    Handshake handshake();

    Protocol protocol();
}
