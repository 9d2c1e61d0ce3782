/*
 * Turns the v4 login JSON into a ZTSDK, which is left with a null message.
 */
package com.quadania.mobileappsdk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

    /**
     * Reads the v4 login answer: entity.openid, entity.account and token.
     */
    public static ZTSDK parseJson4(JSONObject json) throws JSONException {
        // getJSONObject and getString throw JSONException when entity, openid or token is missing;
        // optString gives "" for a missing account.
        JSONObject entity = json.getJSONObject("entity");
        ZTSDK sdk = new ZTSDK();
        sdk.openid = entity.getString("openid");
        sdk.account = entity.optString("account");
        sdk.token = json.getString("token");
        return sdk;
    }
}
