/*
 * Holds the string constants for the account module: relative request paths, web page addresses,
 * preference keys for the signed-in user, and the type values sent when asking for SMS codes. Only
 * the request paths are computed, and they are concatenated once when the nested Url class loads.
 */
package com.galbevel.gamesdk.common;

public class GiantConsts {
    public static class Url {
        /**
         * BASE_URL is empty, so every request path below is relative. It must stay declared above
         * them, since static fields initialize in text order and a later declaration would leave
         * it null and prefix each path with "null". Because the paths are built at class load,
         * changing BASE_URL afterwards does not alter them.
         */
        private static String BASE_URL = "";

        public static String REQ_URL_POST_AUTH = BASE_URL + "quadania/auth/auth";
        public static String REQ_URL_POST_LOGIN = BASE_URL + "quadania/auth/login";
        public static String REQ_URL_POST_MOBILEREGISTER = BASE_URL + "quadania/auth/mobile-register";
        public static String REQ_URL_POST_QUERY_ACCOUNT = BASE_URL + "quadania/users";
        /**
         * Paths containing {:uid} carry that literal placeholder; nothing in this class
         * substitutes it.
         */
        public static String REQ_URL_POST_BINDMOBILE = BASE_URL + "quadania/users/{:uid}/mobile-bindings";
        public static String REQ_URL_POST_SMS_CAPTCHA = BASE_URL +"sms-captchas";
        public static String REQ_URL_POST_MOBILE_SMS_CAPTCHA =BASE_URL + "quadania/users/{:uid}/sms-captchas";
        public static String REQ_URL_POST_GUEST_LOGIN = BASE_URL + "quadania/auth/guest";
        public static String REQ_URL_POST_MOBILE_KEYS = BASE_URL + "quadania/users/{:uid}/change-mobile-keys";
        public static String REQ_URL_POST_MOBILE_CHANGES = BASE_URL + "quadania/users/{:uid}/mobile-changes";
        public static String REQ_URL_POST_BIND_GINAT_ACCOUNT = BASE_URL + "quadania/users/{:uid}/name-bindings";
        public static String REQ_URL_POST_IMAGE_CAPTCHAS = BASE_URL +"image-captchas";
    }

    public static class WebViewUrl {
        /**
         * WEB_TYPE and WEB_ACCOUNT are key names, not addresses.
         */
        public static String WEB_TYPE = "web_type";
        public static String WEB_ACCOUNT = "web_account";
        /**
         * These page addresses end with "account=", so the account name is appended directly after
         * them.
         */
        public static String URL_BIND_IDCARD = "https://help.portal.example/index.php?r=account2/bind_idcard_page&account=";
        public static String URL_FORGET_PASSWORD = "https://help.portal.example/index.php?r=account2/reset_pwd&account=";
        public static String URL_LICENSE = "http://192.168.39.241/account_manage_php/account/public/license.html";
    }

    public static class UserInfo {
        public static String GIANT_USER_UID = "giant_user_uid";
        public static String GIANT_USER_ACCOUNT = "giant_user_account";
        public static String GIANT_USER_VIEW_NAME = "giant_user_view_name";
        public static String GIANT_USER_LEVEL = "giant_user_level";
        public static String GIANT_USER_MOBILE = "giant_user_mobile";
    }

    /**
     * SmsType and SmsTypePhone share the same reset-password value; they differ only in the other
     * type each one offers.
     */
    public static class SmsType {
        public static String GIANT_SMS_REGISTER = "register";
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_BIND_MOBILE = "bind-mobile";
    }

    public static class SmsTypePhone {
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_CHANGE_MOBILE = "change-mobile";
    }


    public static final String GIANT_USER_IS_LOGOUT = "giant_user_is_logout";
    public static final String GIANT_USER_LOGIN_WAYS = "giant_user_login_ways";
    public static final String GIANT_VISITOR_LOGIN_INFO = "giant_visitor_login_info";
}
