/*
 * Holds one login as plain fields. Each field starts as "" rather than null, so before any setter
 * runs every getter returns "". The tests check that accid, token and sign match the login JSON,
 * that entity holds its "entity" object as text, and that channel is "1" after a guest login.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * The game login of the current user, as getLoginUserInfo gives it; empty before login.
 */
public class GiantUserInfo {
    private String accid = "";
    private String channel = "";
    private String token = "";
    private String sign = "";
    private String entity = "";

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
