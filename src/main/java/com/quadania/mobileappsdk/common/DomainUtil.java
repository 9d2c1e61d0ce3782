/*
 * Holds the login and pay host lists from the user info and writes the current host of each into
 * ZTConsts.Config, where request code reads it. init must run first: until then both lists are
 * empty and every switch does nothing. A later init resets both lists to their first host.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The login and pay hosts, each a comma-separated list in the config; a failed request moves on to
 * the next host of its list, after the last back to the first.
 */
public class DomainUtil {
    /**
     * The number of login hosts found by init; it is 1 before init and 0 when none are configured.
     */
    public static int maxLoginDomain = 1;
    private static DomainUtil instance;
    private List<String> loginDomains = new ArrayList<>();
    private List<String> payDomains = new ArrayList<>();
    private int loginIndex, payIndex;

    public static synchronized DomainUtil getInstance() {
        if (instance == null) {
            instance = new DomainUtil();
        }
        return instance;
    }

    public synchronized void init() {
        loginDomains = split(IZTLibBase.getUserInfo().get("config.login_domain"));
        payDomains = split(IZTLibBase.getUserInfo().get("config.pay_domain"));
        loginIndex = 0;
        payIndex = 0;
        maxLoginDomain = loginDomains.size();
        // With no hosts configured, the config value is set to null.
        ZTConsts.Config.CONFIG_V4_LOGIN_URL = loginDomains.isEmpty() ? null : loginDomains.get(0);
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = payDomains.isEmpty() ? null : payDomains.get(0);
    }

    public synchronized void switchLogindomain() {
        if (!loginDomains.isEmpty()) {
            // Wraps around: with three hosts the index goes 0, 1, 2, 0.
            loginIndex = (loginIndex + 1) % loginDomains.size();
            ZTConsts.Config.CONFIG_V4_LOGIN_URL = loginDomains.get(loginIndex);
        }
    }

    public synchronized void switchPayDomain() {
        if (!payDomains.isEmpty()) {
            payIndex = (payIndex + 1) % payDomains.size();
            ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = payDomains.get(payIndex);
        }
    }

    /**
     * Trims each piece and drops blank ones, so " a, ,b " gives [a, b]; null or empty input gives
     * an empty list.
     */
    private static List<String> split(String domains) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(domains)) {
            for (String domain : domains.split(",")) {
                if (!TextUtils.isEmpty(domain.trim())) {
                    list.add(domain.trim());
                }
            }
        }
        return list;
    }
}
