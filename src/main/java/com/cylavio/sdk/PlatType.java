package com.cylavio.sdk;

/**
 * 登陆平台类型
 */
public enum PlatType {
    /**
     * 游戏自己登陆
     */
    SDK,

    /**
     * google 登陆
     */
    GOOGLE,

    /**
     * facebook 登陆
     */
    FACEBOOK,

    /**
     * 苹果登陆
     */
    APPLE
}
