package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * The game user a login convert answered, and the login message for the game when it travels here.
 */
public class ZTSDK {
    public String openid;
    public String token;
    public String account;
    /**
     * ParseJson leaves this null; only a login that carries a message sets it.
     */
    public ZTMessage message;
}
