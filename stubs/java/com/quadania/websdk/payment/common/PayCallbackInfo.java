// Stand-in for the billing service's result details (see SDKLibPlatform).
package com.quadania.websdk.payment.common;

public class PayCallbackInfo {
    private final String exceptionMsg;
    private final String order3rd;

    public PayCallbackInfo(String exceptionMsg, String order3rd) {
        this.exceptionMsg = exceptionMsg;
        this.order3rd = order3rd;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
