/*
 * An order reply whose order number, time and order signature sit at the top level, not under
 * data.
 */
package com.fenteria.fenteria.entity;

public class GetOrderNoBean extends HttpBaseBean {
    private String orderNo;
    private long time;
    private String orderSign;

    public String getOrderNo() {
        return orderNo;
    }

    public long getTime() {
        return time;
    }

    public String getOrderSign() {
        return orderSign;
    }
}
