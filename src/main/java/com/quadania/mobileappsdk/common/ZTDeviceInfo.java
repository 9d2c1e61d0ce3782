/*
 * Holds one shared, process-wide record of the device; its fields are package-private so
 * ZTDeviceUtil can fill them in. Each getter returns "" until initDeviceInfo runs, and the network
 * fields stay "" if reading them failed.
 */
package com.quadania.mobileappsdk.common;

/**
 * This device, as ZTDeviceUtil.initDeviceInfo read it; empty until then.
 */
public class ZTDeviceInfo {
    private static final ZTDeviceInfo instance = new ZTDeviceInfo();
    String deviceModel = "";
    String deviceId = "";
    String osVersion = "";
    String appIp = "";
    String appMac = "";

    public static ZTDeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppIp() {
        return appIp;
    }

    public String getAppMac() {
        return appMac;
    }
}
