package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * The outcome of a login convert: the game user, the server's non-zero code, or no answer.
 */
public interface ZTConvertSimple {
    void onSuccess(ZTSDK sdk, IZTLibBase ztBase);

    /**
     * The server answered but refused, giving a non-zero code.
     */
    void onSuccess(int code, IZTLibBase ztBase);

    /**
     * No answer arrived; content may be null.
     */
    void onFailure(Throwable error, String content, IZTLibBase ztBase);
}
