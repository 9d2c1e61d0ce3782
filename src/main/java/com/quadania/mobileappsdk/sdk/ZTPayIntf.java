package com.quadania.mobileappsdk.sdk;

/**
 * Told when order creation starts, and when it ends (0: the order was created).
 */
public interface ZTPayIntf {
    void payStart();

    /**
     * Any value other than 0 means no order was created.
     */
    void payEnd(int payResult);
}
