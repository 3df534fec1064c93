package com.cylavio.sdk.entity;

/**
 * The order the game asks to pay, and the order the server returns for it.
 */
public class Pay extends Base {
    public String orderId;
    public String gameOrder;
    public String roleId;
    public String productId;
    public String productDec;
    public String productName;
    public String productPrice;
    public String serverId;
    public String serverName;
}
