/*
 * Wraps one private SharedPreferences file, named after the app package, with a static in-memory
 * map that caches values by key. Writes go to the file with a synchronous commit and then into the
 * map. Reads check the map first and fall back to the file only on a miss, caching what they find.
 * Every public method is static synchronized, so the map and the file are changed under the same
 * class lock.
 */
package com.galbevel.gamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class GiantSharedPrefs {

    /**
     * Opened once, from the first context passed in; contexts passed on later calls are not used
     * to open it again.
     */
    private static SharedPreferences settings;
    /**
     * Holds String, Integer and Boolean values side by side, and the typed getters cast what they
     * find, so a key must be read with the same type it was stored as.
     */
    private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

    private static synchronized SharedPreferences getSharedPrefs(Context pContext) {
        if (settings == null) {
            settings = pContext.getSharedPreferences(pContext.getPackageName(), pContext.MODE_PRIVATE);
        }
        return settings;
    }

    public static synchronized void deleteValue(Context pCtx, String key) {
        getSharedPrefs(pCtx).edit().remove(key).commit();
        preferenceMap.remove(key);

    }

    public static synchronized void putPair(Context pCtx, String key, String value) {
        getSharedPrefs(pCtx).edit().putString(key, value).commit();
        preferenceMap.put(key, value);

    }

    public static synchronized void putPair(Context pCtx, String key, int value) {
        getSharedPrefs(pCtx).edit().putInt(key, value).commit();
        preferenceMap.put(key, value);
    }

    public static synchronized void putPair(Context pCtx, String key, Boolean value) {
        // Unboxing happens before the edit, so a null value throws NullPointerException and
        // nothing is written.
        getSharedPrefs(pCtx).edit().putBoolean(key, (boolean) value).commit();
        preferenceMap.put(key, (boolean) value);
    }

    public static synchronized String getString(Context pCtx, String pKeyName) {
        String rValue;
        if (preferenceMap.containsKey(pKeyName)) {
            rValue = (String) preferenceMap.get(pKeyName);
        } else {
            // A key missing from the file comes back as an empty string.
            rValue = getSharedPrefs(pCtx).getString(pKeyName, "");
            if (rValue != "")
                preferenceMap.put(pKeyName, rValue);
        }
        return rValue;

    }

    public static synchronized boolean getBoolean(Context pCtx, String pKeyName) {
        boolean rValue;
        if (preferenceMap.containsKey(pKeyName)) {
            rValue = (boolean) preferenceMap.get(pKeyName);
        } else {
            rValue = getSharedPrefs(pCtx).getBoolean(pKeyName, false);
            // The default false is cached too, so later reads of a missing key return false from
            // the map without touching the file.
            preferenceMap.put(pKeyName, rValue);
        }
        return rValue;
    }

    public static synchronized int getInt(Context pCtx, String pKeyName) {
        int rValue;

        if (preferenceMap.containsKey(pKeyName)) {
            rValue = (int) preferenceMap.get(pKeyName);
        } else {
            // -1 stands for a missing key and is cached like a real value.
            rValue = getSharedPrefs(pCtx).getInt(pKeyName, -1);
            preferenceMap.put(pKeyName, rValue);
        }
        return rValue;
    }
}
