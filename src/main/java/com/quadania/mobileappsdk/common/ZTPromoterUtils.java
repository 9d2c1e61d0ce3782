/*
 * Holds the promoter id as static state. init copies config.promoter_id from the user info, so
 * getPromoterId returns null before init runs or when that setting is absent.
 */
package com.quadania.mobileappsdk.common;

/**
 * The promoter id of config.promoter_id, sent with logins and orders.
 */
public class ZTPromoterUtils {
    private static ZTPromoterUtils instance;
    private static String promoterId;

    public static synchronized ZTPromoterUtils getInstance() {
        if (instance == null) {
            instance = new ZTPromoterUtils();
        }
        return instance;
    }

    public static void init() {
        promoterId = IZTLibBase.getUserInfo().get("config.promoter_id");
    }

    public static String getPromoterId() {
        return promoterId;
    }
}
