/*
 * A response bean adding a read-only protocol URL to HttpBaseBean's fields.
 */
package com.fenteria.fenteria.entity;

public class SysInitBean extends HttpBaseBean {
    private String protocolUrl;

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
