/*
 * The login check reply: under data, the lgFlag session flag and a cancel URL.
 */
package com.fenteria.fenteria.entity;

public class LoginInitBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean lgFlag;
        private String cancelUrl;

        /** True when the stored session still holds. */
        public boolean isLgFlag() {
            return lgFlag;
        }

        public String getCancelUrl() {
            return cancelUrl;
        }
    }
}
