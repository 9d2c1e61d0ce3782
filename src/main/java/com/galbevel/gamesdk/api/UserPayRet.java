/*
 * Immutable pair of message and order id handed to onPayFinish. doPay fills it from the pay
 * callback's exception message and its third-party order id.
 */
package com.galbevel.gamesdk.api;

public class UserPayRet {
    private String msg;
    private String orderid;

    public UserPayRet(String msg,String orderid){
        this.msg = msg;
        this.orderid = orderid;
    }
    public String getMsg() {
        return msg;
    }

    public String getOrderid() {
        return orderid;
    }

    @Override
    public String toString() {
        return "UserPayRet{" +
                "msg='" + msg + '\'' +
                ", orderid='" + orderid + '\'' +
                '}';
    }
}
