package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * The game's listener: every result arrives here on the main thread. what: 1 login, 3 pay, 4 quit,
 * 7 logout/switch, 8 init, 19 order created, 25 scan-code login.
 */
public interface IZTListener {
    /**
     * errcode and json depend on what. The json carries the result data for that action.
     */
    void onFinished(int what, int errcode, JSONObject json);
}
