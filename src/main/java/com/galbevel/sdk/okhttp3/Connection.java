/*
 * Describes an established HTTP connection: its route, its underlying socket, its negotiated
 * protocol, and a handshake that may be null.
 */
package com.galbevel.sdk.okhttp3;

import android.support.annotation.Nullable;

import java.net.Socket;

import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Route;

public interface Connection {
    Route route();

    Socket socket();

    @Nullable
    Handshake handshake();

    Protocol protocol();
}
