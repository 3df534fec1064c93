/*
 * Carries a saved account's login name, exposed through its one getter.
 */
package com.fenteria.fenteria.entity;

public class AccountSpPutBean {
    private String loginName;

    public String getLoginName() {
        return loginName;
    }
}
