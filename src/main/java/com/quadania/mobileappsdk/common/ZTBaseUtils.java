/*
 * Gives the game its small services: log collection, the last zone per user and game, a QQ group
 * shortcut, the forum page and a scan for listed packages. Settings come from
 * IZTLibBase.getUserInfo by their "config." names. Two kinds of state live in shared preferences:
 * zone ids under "zone_id_<game>_<openid>" and the QQ-group flag under
 * "qq_group_joined_<game>_<channel>". Each pair of writer and reader must build the same key. Zone
 * answers go to the caller's callback; the QQ-group and package answers go to IZTLibBase's
 * mICallBack as a Bundle.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadania.mobileappsdk.sdk.logserver.LogHTTPService;

/**
 * The framework's base services: log collection, the zone of each user and game, the game's QQ
 * group, its forum and the check for cheat tools. Answers go through IZTLibBase's mICallBack.
 */
public class ZTBaseUtils {

    /**
     * TextUtils.isEmpty is true for both null and "", so the service starts only when config.log
     * has text; gameId only goes into the log line. A second call only starts the same service
     * again, and LogHTTPService opens its port only while it has none.
     */
    public static void startup(String gameId, Activity activity) {
        if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.log"))) {
            ZTGiantCommonUtils.ZTLog.i("startup", "启动日志收集, game_id: " + gameId);
            activity.startService(new Intent(activity, LogHTTPService.class));
        }
    }

    /**
     * The key must match the one getZoneIdforServices reads: game "10" and openId "u1" give
     * "zone_id_10_u1". A later save for the same pair overwrites the zone.
     */
    public static void saveZoneId(Context context, String openId, String gameId, String zoneId) {
        ZTSharedPrefs.putPair(context, "zone_id_" + gameId + "_" + openId, zoneId);
    }

    /**
     * Answers Bundle "zoneId", "" when none was saved for this user and game.
     */
    public static void getZoneIdforServices(Context context, String openId, String gameId, IZTLibBase.ZTNetCallBack callBack) {
        Bundle data = new Bundle();
        data.putString("zoneId", ZTSharedPrefs.getString(context, "zone_id_" + gameId + "_" + openId));
        callBack.callBack(data);
    }

    /**
     * Opens QQ's join-group page for config.qq_group_key; a toast where no app takes it.
     */
    public static void joinQQGroup(Activity activity) {
        String key = IZTLibBase.getUserInfo().get("config.qq_group_key");
        // The group URL is encoded as one query value inside the QQ scheme URI, so its own "?",
        // "&" and "=" stay inside that value and do not split the outer URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key)));
        // A null result means no installed app takes this scheme; calling startActivity anyway
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ZTGiantCommonUtils.ZTToast.showShort(activity, "未安装手机QQ或版本不支持");
            return;
        }
        activity.startActivity(intent);
        // The flag is set as soon as QQ is launched, whether or not the user joins. Its key uses
        // game_id and getPlatform, so isHasJoinQQGroup finds it only when called with those same
        // two values.
        ZTSharedPrefs.putPair(activity, qqGroupKey(IZTLibBase.getUserInfo().get("game_id"), IZTLibBase.getInstance().getPlatform()), true);
    }

    public static void isHasJoinQQGroup(String gameid, int channelid) {
        Bundle data = new Bundle();
        data.putBoolean("isJoin", ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), qqGroupKey(gameid, channelid)));
        IZTLibBase.getInstance().mICallBack.callBack(data);
    }

    /**
     * Game "10" and channel 3 give "qq_group_joined_10_3".
     */
    private static String qqGroupKey(String gameid, int channelid) {
        return "qq_group_joined_" + gameid + "_" + channelid;
    }

    /**
     * Opens config.bbs_url with the game, the channel and, when logged in, the user.
     */
    public static void openBBSZTGame(Activity activity, String gameid, String channelid, boolean isLogined) {
        String bbsUrl = IZTLibBase.getUserInfo().get("config.bbs_url");
        if (TextUtils.isEmpty(bbsUrl)) {
            ZTGiantCommonUtils.ZTLog.e("openBBSZTGame", "没有配置论坛地址config.bbs_url");
            return;
        }
        // Uri.Builder encodes each added value and keeps any query that config.bbs_url already
        // has.
        Uri.Builder uri = Uri.parse(bbsUrl).buildUpon().appendQueryParameter("game_id", gameid).appendQueryParameter("channel_id", channelid);
        if (isLogined) {
            uri.appendQueryParameter("accid", IZTLibBase.getUserInfo().get("accid"));
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    /**
     * Answers Bundle "hasWaiGua" and "packages", the installed ones of config.waigua_packages.
     */
    public static void isHasWaiGua(Activity activity, String gameid, int channelid) {
        StringBuilder found = new StringBuilder();
        String packages = IZTLibBase.getUserInfo().get("config.waigua_packages");
        if (!TextUtils.isEmpty(packages)) {
            // Names are split on commas and trimmed, so "a.b, c.d" checks both. Each name that
            // getPackageInfo finds is added once per time it is listed; any other name throws
            // NameNotFoundException and is skipped.
            for (String name : packages.split(",")) {
                try {
                    activity.getPackageManager().getPackageInfo(name.trim(), 0);
                    found.append(found.length() > 0 ? "," : "").append(name.trim());
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        ZTGiantCommonUtils.ZTLog.i("isHasWaiGua", "game_id: " + gameid + ", channel_id: " + channelid + ", 外挂: " + found);
        Bundle data = new Bundle();
        // True when at least one listed package is installed; "packages" then holds them
        // comma-separated, for example "c.d".
        data.putBoolean("hasWaiGua", found.length() > 0);
        data.putString("packages", found.toString());
        IZTLibBase.getInstance().mICallBack.callBack(data);
    }
}
