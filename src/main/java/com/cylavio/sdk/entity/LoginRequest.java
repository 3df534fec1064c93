/*
 * Login request covering password login and login with a third-party open id plus access token.
 */
package com.cylavio.sdk.entity;

public class LoginRequest extends BaseRequest {
    public Integer type;
    public String account;
    public String password;
    public String openId;
    public String accessToken;
    public String email;

    public Integer platType;
}
