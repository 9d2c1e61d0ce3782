// Stand-in for the billing service's result callback (see SDKLibPlatform).
package com.quadania.websdk.payment.common;

public interface CommonCallback {
    void callback(int state, PayCallbackInfo info);
}
