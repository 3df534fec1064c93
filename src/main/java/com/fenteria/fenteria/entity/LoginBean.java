/*
 * The login reply: user id, token and login name under data; LoginActivity passes the whole reply
 * to SPUtils.putLoginName on success.
 */
package com.fenteria.fenteria.entity;

public class LoginBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long userId;
        private String token;
        private String loginName;

        public long getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getLoginName() {
            return loginName;
        }
    }
}
