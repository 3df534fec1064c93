/*
 * Callbacks a host implements to hear how SDK init, login, logout, payment and account deletion
 * end.
 */
package com.cylavio.sdk.listener;

import com.cylavio.sdk.entity.User;

public interface CylavioListener {
    void onInitSuccess();
    void onInitFail();
    void onLoginSuccess(User user);
    void onLoginFail();
    void onLogoutSuccess();
    void onLogoutFail();
    void onPaySuccess();
    void onPayFail();
    void onDelAccountSuccess();
    void onDelAccoutFail();
}
