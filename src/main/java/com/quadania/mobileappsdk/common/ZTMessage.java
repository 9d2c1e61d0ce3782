package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result for the game: its error code and the JSON it carries.
 */
public class ZTMessage {
    public int errcode;
    private final JSONObject json_obj = new JSONObject();

    /**
     * A failed put is only printed. The key is then absent and the caller is not told.
     */
    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }
}
