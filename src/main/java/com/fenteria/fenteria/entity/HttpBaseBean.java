package com.fenteria.fenteria.entity;

/**
 * The part every server reply has: code 0 is success, msg says why not.
 */
public class HttpBaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
