/*
 * User record with account, contact, id card, token and open id fields; createTime is a nullable
 * Long.
 */
package com.cylavio.sdk.entity;

public class User extends Base {
    public String id;
    public String plat_id;
    public String account;
    public String password;
    public String name;
    public String phone;
    public String idCard;
    public String token;
    public String email;
    public String openId;

    public Long createTime;
}
