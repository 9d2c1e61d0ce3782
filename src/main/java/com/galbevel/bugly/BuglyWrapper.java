/*
 * Forwards native channel calls to the static Bugly GameAgent crash-reporting API, one call per
 * method. Values pass through unchanged, and the class keeps no state of its own apart from the
 * proxy handed to connect.
 */
package com.galbevel.bugly;

import com.galbevel.service.nativechannel.IManagedProxy;
import com.galbevel.service.nativechannel.INativeProxy;
import com.tencent.bugly.agent.GameAgent;

public class BuglyWrapper implements INativeProxy {
    private IManagedProxy proxy = null;

    @Override
    public void connect(IManagedProxy proxy) {
        this.proxy = proxy;
    }

    public void setGameType(Integer gameType) {
        GameAgent.setGameType(gameType);
    }

    public void init(String appId) {
        GameAgent.initCrashReport(appId, false);
    }

    public void postException(Integer category, String name, String reason, String stackTrack, Boolean quitProgram) {
        GameAgent.postException(category, name, reason, stackTrack, quitProgram);
    }

    public void setSdkPackageName(String name) {
        GameAgent.setSdkPackageName(name);
    }

    public void setUnityVersion(String version) {
        // The Unity version has no setter of its own and goes through the generic setSdkConfig
        // under the key "UnityVersion".
        GameAgent.setSdkConfig("UnityVersion", version);
    }

    public void setLogEnable(Boolean enable) {
        GameAgent.setLogEnable(enable);
    }
}
