package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * One version of the protocol with the game's servers: the login convert and order creation.
 */
public interface QuadaNiaListener {
    int getCurrentVersion();

    String getPayUrl();

    String getConvertUrl();

    void convertAccount(Activity activity, IZTLibBase ztBase, HashMap<String, Object> extraMap,
                        HashMap<String, Boolean> controlSuccessMap, ZTConvertSimple listener);

    /**
     * payIntf gets payStart, then payEnd with 0 when the order was created.
     */
    void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf);
}
