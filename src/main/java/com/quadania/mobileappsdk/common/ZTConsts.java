package com.quadania.mobileappsdk.common;

public class ZTConsts {
    /**
     * The hosts in use, set by DomainUtil from config.login_domain and config.pay_domain.
     */
    public static class Config {
        /**
         * Both stay null until set, so anything reading them earlier gets null.
         */
        public static String CONFIG_V4_LOGIN_URL;
        public static String CONFIG_V4_CREATE_ORDER_URL;
    }
}
