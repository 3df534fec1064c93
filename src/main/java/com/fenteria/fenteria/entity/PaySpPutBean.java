package com.fenteria.fenteria.entity;

/**
 * A doGooglePay request saved to send again: the Google order number and the request's parameters
 * as JSON. An entry with no url is resent to doGooglePay.
 */
public class PaySpPutBean {
    private String orderNoSky;
    private String upMapStr;
    private String url;

    public PaySpPutBean(String orderNoSky, String upMapStr) {
        this.orderNoSky = orderNoSky;
        this.upMapStr = upMapStr;
    }

    public String getOrderNoSky() {
        return orderNoSky;
    }

    public String getUpMapStr() {
        return upMapStr;
    }

    public String getUrl() {
        return url;
    }
}
