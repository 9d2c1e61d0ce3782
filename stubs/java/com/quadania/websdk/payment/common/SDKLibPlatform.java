// Stand-in for the maker's billing service, which is not rebuilt here. It never takes money: every
// payment answers unpaid (state 60) with the order's order3rd. Only a test's own call to
// answerNextPaid() makes the next answer paid (state 10).
package com.quadania.websdk.payment.common;

import android.app.Activity;
import android.util.Log;

public class SDKLibPlatform {
    public static final int STATE_PAID = 10;
    public static final int STATE_UNPAID = 60;

    private static SDKLibPlatform instance;
    private Activity activity;
    private boolean nextPaid = false;

    public static synchronized SDKLibPlatform getInstance() {
        if (instance == null) {
            instance = new SDKLibPlatform();
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        this.activity = activity;
        Log.i("SDKLibPlatform", "initSDK " + activity);
    }

    /** For tests only: the next payment answers paid, once. */
    public synchronized void answerNextPaid() {
        nextPaid = true;
    }

    public void pay(LibPlatform platform, CommonCallback callback) {
        int state;
        synchronized (this) {
            state = nextPaid ? STATE_PAID : STATE_UNPAID;
            nextPaid = false;
        }
        Log.i("SDKLibPlatform", "pay " + platform + " -> " + state + " (activity " + activity + ")");
        callback.callback(state, new PayCallbackInfo(state == STATE_PAID ? "" : "未支付", platform.getOrder3rd()));
    }
}
