/*
 * Registration request; the primitive quick flag is never null, so sign() always includes it, as
 * false by default.
 */
package com.cylavio.sdk.entity;

public class RegisterRequest extends BaseRequest {
    public Integer type;
    public String account;
    public String email;
    public String phone;
    public String password;
    public Integer platType;
    public boolean quick;
}
