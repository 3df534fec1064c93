/*
 * Code request naming a code type and the account, email or phone.
 */
package com.cylavio.sdk.entity;

public class GetCodeRequest extends BaseRequest {
    public int codeType;
    public String account;
    public String email;
    public String phone;
}
