/*
 * Password change request: account, old and new password, key and code.
 */
package com.cylavio.sdk.entity;

public class ChangePwdRequest extends BaseRequest{
    public String account;
    public String oldPassword;
    public String password;
    public String key;
    public String code;

}
