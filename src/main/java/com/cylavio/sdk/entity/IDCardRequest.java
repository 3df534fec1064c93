/*
 * Identity request pairing a person's name with an id card number.
 */
package com.cylavio.sdk.entity;

public class IDCardRequest extends BaseRequest{
    public String name;
    public String idCard;
}
