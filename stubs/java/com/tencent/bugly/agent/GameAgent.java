// Stand-in for the crash-report service, which cannot be had here: it really collects crashes and reported exceptions from a game and sends them to a server.
// This one only logs each call with its values under the tag "GameAgent".
package com.tencent.bugly.agent;

import android.util.Log;

public class GameAgent {
    private static final String TAG = "GameAgent";

    private GameAgent() {
    }

    public static void setGameType(int gameType) {
        Log.i(TAG, "setGameType " + gameType);
    }

    public static void initCrashReport(String appId, boolean debug) {
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + debug);
    }

    public static void postException(int category, String name, String reason, String stackTrace, boolean quit) {
        Log.i(TAG, "postException category=" + category + " name=" + name + " reason=" + reason
                + " stack=" + stackTrace + " quit=" + quit);
    }

    public static void setSdkPackageName(String name) {
        Log.i(TAG, "setSdkPackageName " + name);
    }

    public static void setSdkConfig(String key, String value) {
        Log.i(TAG, "setSdkConfig " + key + "=" + value);
    }

    public static void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable " + enable);
    }
}
