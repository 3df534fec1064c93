/*
 * Holds one report of the game's role state as a mutable bean with no validation.
 * TpSdkTools.submitGameData hands it unchanged to the channel's game-data plug-in.
 */
package com.belsatec.tpsdktools.impl;

/**
 * The game's role data, submitted when a role enters the game or levels up.
 */
public class GameData {
    /**
     * Meant as values for dataType, but nothing here checks them, so any string passes through to
     * the plug-in.
     */
    public static final String TYPE_ENTER_GAME = "enterGame";
    public static final String TYPE_LEVEL_UP = "levelUp";

    private String dataType;
    private String roleID;
    private String roleName;
    /**
     * An int here, while PayParams keeps serverId as a String, so code moving values between the
     * two must convert.
     */
    private int serverId;
    private String serverName;
    /**
     * level defaults to 0 when never set, while vipLevel is a String that stays null when unset.
     */
    private int level;
    private String vipLevel;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
