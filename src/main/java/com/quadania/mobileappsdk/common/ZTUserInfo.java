package com.quadania.mobileappsdk.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of ztsdk_config.properties and the state of the current user, by name.
 */
public class ZTUserInfo {
    /**
     * Every method holds the instance lock, so settings and user state can be read and written
     * from any thread.
     */
    private final Map<String, String> values = new HashMap<>();

    private ZTUserInfo() {
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized void putAll(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            // Overwrites keys already present, including user state of the same name.
            values.put(name, properties.getProperty(name));
        }
    }
}
