/*
 * Checks SDK start-up: the shared setup must have created the configured channel class, and init
 * must have finished with code 0 in message 8. A second init call made without a protocol version
 * must install the version 4 protocol.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sdk.QuadaNia4;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.valrovo.plugin.ZTLibGiant;

import java.lang.reflect.Field;

import org.junit.Test;

public class InitTest extends SdkTestSupport {

    @Test
    public void shippedConfigCreatesTheChannelAdapterAndInitFinishes() {
        assertTrue(sdk instanceof ZTLibGiant);
        Object[] init = lastMessage(8);
        assertEquals(0, init[1]);
    }

    @Test
    public void missingProtocolVersionFallsBackToFour() throws Exception {
        sdk.initQuadaNia("5008", "demo", true, (what, errcode, json) -> { });
        // The listener field is private to IZTLibBase, so reflection is the only way to read which
        // protocol object the init call installed.
        Field listener = IZTLibBase.class.getDeclaredField("mGameListener");
        listener.setAccessible(true);
        QuadaNiaListener protocol = (QuadaNiaListener) listener.get(sdk);
        assertTrue(protocol instanceof QuadaNia4);
        assertEquals(4, protocol.getCurrentVersion());
    }
}
