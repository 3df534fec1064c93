/*
 * Request submitting a code for an account, email or phone.
 */
package com.cylavio.sdk.entity;

public class VerifyCodeRequest extends BaseRequest{
    public String account;
    public String email;
    public String phone;
    public String code;
}
