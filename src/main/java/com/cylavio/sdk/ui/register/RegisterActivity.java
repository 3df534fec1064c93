/*
 * Runs the account-registration screen and routes its clicks to RegisterDelegate. The one-key link
 * registers with no input, and the register button registers with the typed account and password.
 * The eye icon toggles password visibility, and the protocol link opens the user-agreement URL in
 * WebActivity. Back and close both lead to LoginActivity.
 */
package com.cylavio.sdk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.login.LoginActivity;
import com.cylavio.sdk.ui.web.WebActivity;

public class RegisterActivity extends ActivityPresenter<RegisterDelegate> implements View.OnClickListener {

    private static String TAG = RegisterActivity.class.getSimpleName();

    public static void startActivity(Context mContext) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(mContext, RegisterActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // onClick matches the clicked view against these same names, so a name added here needs a
        // branch there to have any effect.
        viewDelegate.setOnClickListener(this, "btn_register", "tv_view", "tv_one_key_register",
                "img_title_back", "img_title_close","tv_user_protocol");
    }

    @Override
    protected Class<RegisterDelegate> getDelegateClass() {
        return RegisterDelegate.class;
    }

    @Override
    public void onClick(View view) {
        // The else-if chain stops at the first match, and back and close share one branch.
        if (viewDelegate.get("img_title_back").getId() == view.getId() ||
                viewDelegate.get("img_title_close").getId() == view.getId()) {
            finish();
            LoginActivity.startActivity(this);
        } else if (viewDelegate.get("tv_one_key_register").getId() == view.getId()) {
            viewDelegate.register(true);
        } else if (viewDelegate.get("tv_view").getId() == view.getId()) {
            viewDelegate.showOrHidePassword();
        } else if (viewDelegate.get("btn_register").getId() == view.getId()) {
            viewDelegate.register(false);
        } else if (viewDelegate.get("tv_user_protocol").getId() == view.getId()) {
            WebActivity.startActivity(this, CylavioSDK.getInstance().getAppConfig().userUrl);
        }
    }
}
