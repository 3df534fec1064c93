/*
 * Code record holding an account and its creation time as text.
 */
package com.cylavio.sdk.entity;

public class Code extends Base {
    public String account;
    public String createTime;
}
