/*
 * Fills ZTDeviceInfo from Build, the Android ID and the Wi-Fi connection, and checks whether a
 * connected network exists.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class ZTDeviceUtil {

    public static void initDeviceInfo(Activity activity) {
        ZTDeviceInfo info = ZTDeviceInfo.getInstance();
        info.deviceModel = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID is stored as "", which keeps the getters free of null.
        info.deviceId = androidId == null ? "" : androidId;
        try {
            WifiInfo wifi = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            int ip = wifi.getIpAddress();
            // The int holds the address lowest byte first: 0x0100A8C0 gives 192.168.0.1. The last
            // byte uses >>> so a top byte of 128 or more does not sign-extend into a negative
            // number.
            info.appIp = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
            info.appMac = wifi.getMacAddress() == null ? "" : wifi.getMacAddress();
        } catch (Exception e) {
            // Any failure, such as a missing Wi-Fi service, leaves appIp and appMac as they were,
            // which is "" on the first run.
            ZTGiantCommonUtils.ZTLog.e("initDeviceInfo", "读取网络信息失败: " + e);
        }
    }

    public static boolean netIsAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null and the method returns false.
        return info != null && info.isConnected();
    }
}
