/*
 * Purchase verification request: order id, platform number, product id and purchase token.
 */
package com.cylavio.sdk.entity;

public class VerificationRequest extends BaseRequest{
    public String orderId;
    public int platform;
    public String productId;
    public String purchaseToken;
}
