/*
 * A mutable bean for one payment request, which TpSdkTools.pay passes unchanged to the channel's
 * pay plug-in. No field is checked, so the plug-in sees null for anything the game left unset.
 */
package com.belsatec.tpsdktools.impl;

/**
 * What the game asks to pay for: the product, the role that buys it and the game's own order id.
 */
public class PayParams {
    private String productID;
    private String productName;
    private String orderId;
    /**
     * A String here, although GameData keeps serverId as an int.
     */
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Defaults to 0 when the game never sets it.
     */
    private int roleLevel;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
