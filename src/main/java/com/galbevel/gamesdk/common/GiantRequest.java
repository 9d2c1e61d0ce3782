/*
 * Builds the HTTP headers every account request sends: a hand-built JSON X-Client-Info block with
 * SDK version, device id, OS version, device model and MAC, plus Accept, the game id and an
 * optional Authentication token. The device helpers fall back to fixed values, so a missing
 * context or odd model name still yields a header.
 */
package com.galbevel.gamesdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valrovo.plugin.ZTLibGiant;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public  class GiantRequest {
    public static int CHANNEL_LOGIN=1;
    /**
     * Read once when the class loads.
     */
    private static String OS_VERSION = Build.VERSION.RELEASE;

    public static Map<String,Object> requestHeader(String auth){
        Map<String,Object> headsMap = new HashMap<>();
        String sdkVersion =ZTLibGiant.getInstance().getChannelSDKVersion();
        // The JSON is assembled by string concatenation; getDeviceType strips quotes and other
        // punctuation from the model so it can sit inside its quoted field.
        String clientInfo = "{\"sdk_version\" : \"" + sdkVersion + "\", \"device_udid\" : \"" + getDeviceUid() + "\",  \"os_version\" : \"android/" + OS_VERSION + "\",  \"device_type\" : \"" + getDeviceType() + "\",\"mac\":\"" + ZTDeviceInfo.getInstance().getAppMac()+ "\"}";
        headsMap.put("X-Client-Info",clientInfo);
        headsMap.put("Accept","application/json");
        headsMap.put("X-GAME-ID",IZTLibBase.getUserInfo().get("game_id"));
        // Authentication is left out entirely for a null or empty auth value.
        if (!TextUtils.isEmpty(auth)){
            headsMap.put("Authentication",auth);
        }
        return headsMap;
    }

    private static String getDeviceUid() {
        // Fifteen zeros are sent when no context is available or reading the id throws.
        String DEVICE_UID = "000000000000000";
        try {
            Context context = IZTLibBase.getInstance().getContext();
            if (context != null) {
                DEVICE_UID = GiantUtil.getDeviceId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEVICE_UID;
    }
    private static String getDeviceType() {
        String MOBILE_MODEL = Build.MODEL;
        try {
            if (TextUtils.isEmpty(MOBILE_MODEL)) {
                MOBILE_MODEL = "";
            } else {
                // Keeps ASCII letters, digits, underscore, whitespace and CJK ideographs; for
                // example "Mi 9 (Pro)" becomes "Mi 9 Pro".
                String regEx = "[^a-zA-Z0-9_\\u4e00-\\u9fa5\\s]";
                Pattern p = Pattern.compile(regEx);
                MOBILE_MODEL = p.matcher(MOBILE_MODEL).replaceAll("").trim();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < MOBILE_MODEL.length(); i++) {
                    char c = MOBILE_MODEL.charAt(i);
                    if (c > 0x1F && c < 0x7F) {
                        stringBuilder.append(c);
                    } else {
                        // 非可打印ASCII字符转为\\uXXXX形式
                        stringBuilder.append(String.format("\\u%04x", (int) c));
                    }
                }
                MOBILE_MODEL = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return MOBILE_MODEL;
    }
}
