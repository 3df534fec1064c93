/*
 * Implements IUser on top of the PotcSdk singleton, and its constructor runs initSDK. It must
 * therefore be created before payments or data submissions go through the other adapters. Login,
 * logout, exit and account switch are forwarded one to one.
 */
package com.belsatec.sdks.potc;

import android.app.Activity;

import com.belsatec.tpsdktools.impl.ShareData;
import com.belsatec.tpsdktools.interfaces.IUser;
import com.belsatec.tpsdktools.utils.SdkConfig;

public class PotcUser implements IUser {

    private Activity mActivity;
    private String mPlatform;

    public PotcUser(Activity context, String platform) {
        mActivity = context;
        mPlatform = platform;
        PotcSdk.getInstance().initSDK(mActivity, mPlatform);
    }

    @Override
    public void login() {
        PotcSdk.getInstance().login();
    }

    @Override
    public void logout() {
        PotcSdk.getInstance().logout();
    }

    @Override
    public void exit() {
        PotcSdk.getInstance().exit();
    }

    @Override
    public void switchAccount() {
        PotcSdk.getInstance().switchAccount();
    }

    @Override
    public String channelType() {
        // The channel comes from SdkConfig; login results carry the same value.
        return SdkConfig.getString("channel");
    }

    /**
     * Custom login, binding, the account center, verification and sharing do nothing for this
     * platform.
     */
    @Override
    public void loginCustom(String data) {

    }

    @Override
    public void binding(String data) {

    }

    @Override
    public void showAccountCenter() {

    }

    @Override
    public void verified() {

    }

    @Override
    public void share(ShareData data) {

    }
}
