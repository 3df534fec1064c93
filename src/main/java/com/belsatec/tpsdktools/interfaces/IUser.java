package com.belsatec.tpsdktools.interfaces;

import com.belsatec.tpsdktools.impl.ShareData;

/**
 * A channel's account calls. The plug-in class is named in the channel config and built with
 * (Activity, String platform).
 */
public interface IUser {
    void login();

    void logout();

    void exit();

    void switchAccount();

    String channelType();

    void loginCustom(String data);

    void binding(String data);

    void showAccountCenter();

    void verified();

    void share(ShareData data);
}
