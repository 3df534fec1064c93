/*
 * The account-creation reply: under data, the new login name and its password.
 */
package com.fenteria.fenteria.entity;

public class CreateUserBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String loginName;
        private String password;

        public String getLoginName() {
            return loginName;
        }

        public String getPassword() {
            return password;
        }
    }
}
