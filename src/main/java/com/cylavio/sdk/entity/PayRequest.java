/*
 * Payment order request: game order and order ids, product details, role and server identity, user
 * id, and an integer platform number.
 */
package com.cylavio.sdk.entity;

public class PayRequest extends BaseRequest {
    public String gameOrder;
    public String orderId;
    public int platform;
    public String productDec;
    public String productId;
    public String productName;
    public String productPrice;
    public String roleId;
    public String serverId;
    public String serverName;
    public String userId;
}
