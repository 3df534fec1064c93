/*
 * Shows the menu of password-recovery routes. The phone and email buttons open the reset screen
 * with the matching type, the contact button opens the contact screen, and back or close return to
 * login. Each route finishes this activity.
 */
package com.cylavio.sdk.ui.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.login.LoginActivity;

public class ForgetOptionActivity extends ActivityPresenter<ForgetOptionDelegate> implements View.OnClickListener {

    /**
     * The bundle is empty, so this screen receives no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ForgetOptionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Registers this activity as the click listener for the five views named here.
        viewDelegate.setOnClickListener(this, "btn_phone_retrieve_pwd", "btn_email_retrieve_pwd", "btn_contact", "img_title_back", "img_title_close");
    }

    @Override
    public void onClick(View v) {
        // Each view is looked up by name, and its id is compared with the clicked view's id to
        // find which button was pressed.
        if (viewDelegate.get("btn_phone_retrieve_pwd").getId() == v.getId()) {
            FindPasswordActivity.startActivity(this, Constants.FIND_TYPE_PHONE);
            finish();
        } else if (viewDelegate.get("btn_email_retrieve_pwd").getId() == v.getId()) {
            FindPasswordActivity.startActivity(this, Constants.FIND_TYPE_EMAIL);
            finish();
        } else if (viewDelegate.get("btn_contact").getId() == v.getId()) {
            ForgetPasswordActivity.startActivity(this);
            finish();
        } else if (viewDelegate.get("img_title_back").getId() == v.getId() || viewDelegate.get("img_title_close").getId() == v.getId()) {
            // Back and close do the same thing: they end this screen and open login.
            UIMgr.getInstance().finishActivity(this);
            LoginActivity.startActivity(this);
            finish();
        }
    }

    @Override
    protected Class<ForgetOptionDelegate> getDelegateClass() {
        return ForgetOptionDelegate.class;
    }
}
