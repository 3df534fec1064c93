/*
 * Screen for changing a password when the old one is known. It hosts ChangePasswordDelegate and
 * routes clicks on the back arrow, the submit text and the captcha image to closing the screen,
 * sending the change or fetching a new captcha.
 */
package com.cylavio.sdk.ui.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.UIMgr;

public class ChangePasswordActivity extends ActivityPresenter<ChangePasswordDelegate> implements View.OnClickListener {
    public static void startActivity(Context context) {

        // The bundle stays empty; this screen takes no arguments.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ChangePasswordActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Views are named by id strings, and onClick compares each click's id with these same
        // names.
        viewDelegate.setOnClickListener(this, new String[]{"iv_title_back", "tv_carry_out", "iv_captcha"});
    }

    @Override
    public void onClick(View v) {
        if (viewDelegate.get("iv_title_back").getId() == v.getId()) {
            UIMgr.getInstance().finishActivity(this);
        } else if (viewDelegate.get("tv_carry_out").getId() == v.getId()) {
            viewDelegate.changePassword();
        } else if (viewDelegate.get("iv_captcha").getId() == v.getId()) {
            viewDelegate.refreshCaptcha();
        }
    }

    @Override
    protected Class<ChangePasswordDelegate> getDelegateClass() {
        return ChangePasswordDelegate.class;
    }
}
