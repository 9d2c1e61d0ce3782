/*
 * Holds the login-conversion response that GiantConvert parses with Gson: a result code, an entity
 * carrying openid, account and time, a sign and a token. toString gives the same fields in one
 * readable line for logs.
 */
package com.galbevel.gamesdk.api;

public class ConvertAccountBean {
    /**
     * Starts at -1, so a response without a code field keeps a non-zero value.
     */
    public int code = -1;
    /**
     * Stays null when the response JSON has no entity object.
     */
    public ZTEntity entity;
    public String sign;
    public String token;
    public class ZTEntity{
        public String openid;
        public String account;
        public String time;

        @Override
        public String toString() {
            return "ZTEntity{" +
                    "openid='" + openid + '\'' +
                    ", account='" + account + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ConvertAccountBean{" +
                "code=" + code +
                ", entity=" + entity +
                ", sign='" + sign + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
