// Stand-in for the billing service's order description (see SDKLibPlatform): the signed order the
// game's server created, handed to the billing service as it is.
package com.quadania.websdk.payment.common;

public class LibPlatform {
    private final String appid, pid, timestamp, returnUrl, notify, uid, fee, order3rd, viewtype, version, sign;
    private String subject, paypeople;

    public LibPlatform(String appid, String pid, String timestamp, String returnUrl, String notify, String uid,
                       String fee, String order3rd, String viewtype, String version, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.returnUrl = returnUrl;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.version = version;
        this.sign = sign;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }

    public String getOrder3rd() {
        return order3rd;
    }

    @Override
    public String toString() {
        return "LibPlatform{appid=" + appid + ", pid=" + pid + ", uid=" + uid + ", fee=" + fee + ", order3rd=" + order3rd
                + ", viewtype=" + viewtype + ", v=" + version + ", subject=" + subject + ", paypeople=" + paypeople + "}";
    }
}
