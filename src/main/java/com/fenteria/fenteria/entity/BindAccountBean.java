package com.fenteria.fenteria.entity;

public class BindAccountBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean bgFlag;

        /** True when the account may still be bound. */
        public boolean isBgFlag() {
            return bgFlag;
        }
    }
}
