/*
 * Carries one order between the game and order creation as plain fields with getters and setters
 * that store what they get without checks. Unset strings stay null and the amount stays 0. orderId
 * and jsonExtra are filled once the server has created the order. In the tests, an order with only
 * the amount set still reaches the server with the character, zone and server name of the current
 * user info.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * One order: what the game pays for (amount in cents), for whom and where, and the order that the
 * server created for it (order id and the signed extra fields for the billing service).
 */
public class ZTPayInfo {
    private String adapter;
    private String channelId;
    private String osType;
    private String deviceType;
    private String deviceUdid;
    private String osVersion;
    private String gameId;
    private String zoneId;
    private String serverName;
    private String openid;
    private String account;
    private String charName;
    /**
     * The login token to send along with the order.
     */
    private String token;
    /**
     * An int in cents: 100 is 1.00 of the currency, and the tests pay with 100.
     */
    private int amount;
    private String productId;
    private String productName;
    /**
     * Free text from the game. Compare jsonExtra, which holds the server's signed fields for the
     * billing service.
     */
    private String extra;
    /**
     * Null until the server has created the order.
     */
    private String orderId;
    private JSONObject jsonExtra;

    public String getAdapter() {
        return adapter;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Accepts any int, including zero or negative values.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored object itself, so a change made through it changes this order.
     */
    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }
}
