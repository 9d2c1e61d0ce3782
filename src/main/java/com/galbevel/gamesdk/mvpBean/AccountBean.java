/*
 * Holds one account's identity, login codes and contact fields as public fields with getters;
 * being Serializable, it can travel whole in an Intent extra, which is how ProgressActivity
 * receives it.
 */
package com.galbevel.gamesdk.mvpBean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A passport account as the server's "account" object and the saved-accounts table hold it.
 */
public class AccountBean implements Serializable {
    public String uid;
    public String view_name;
    public String authCode;
    public int type;
    public String token;
    public String account;
    public String mobile;
    /**
     * Transient because org.json's JSONObject is not Serializable; after the bean is serialized
     * and read back, as through an Intent extra, this field is null and must be set again.
     */
    private transient JSONObject channel_info;

    public String getUid() {
        return uid;
    }

    public String getView_name() {
        return view_name;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getMobile() {
        return mobile;
    }

    public JSONObject getChannel_info() {
        return channel_info;
    }

    public void setChannel_info(JSONObject channel_info) {
        this.channel_info = channel_info;
    }

    @Override
    public String toString() {
        // Leaves out authCode, token and channel_info.
        return "AccountBean{uid='" + uid + "', view_name='" + view_name + "', type=" + type
                + ", account='" + account + "', mobile='" + mobile + "'}";
    }
}
