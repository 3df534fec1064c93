/*
 * Presents the account-and-password login screen. The activity binds clicks on named views of its
 * delegate and sends each click to a delegate action or to another screen. The delegate named by
 * getDelegateClass supplies the views and does the input checks and network calls, while the
 * activity only picks the action by comparing view ids. Leaving for the forgotten-password or
 * change-password screen also closes this one.
 */
package com.cylavio.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.forget.ChangePasswordActivity;
import com.cylavio.sdk.ui.forget.ForgetOptionActivity;

public class LoginActivity extends ActivityPresenter<LoginDelegate> implements View.OnClickListener {

    /**
     * Launches this screen from the given context with an empty extras bundle, so the screen takes
     * no arguments.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, LoginActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected Class<LoginDelegate> getDelegateClass() {
        return LoginDelegate.class;
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Every name listed here must exist in the delegate's layout, because onClick looks each
        // one up by name and compares its id with the clicked view.
        viewDelegate.setOnClickListener(this, "ll_change_password", "tv_delete", "iv_down", "iv_password_see", "iv_title_back", "btn_login", "tv_account_register", "ll_forget_password");
    }

    @Override
    public void onClick(View v) {
        // Ids are checked in order and the first match wins; a click on a view not listed here
        // matches no branch and does nothing.
        if (viewDelegate.get("btn_login").getId() == v.getId()) {
            viewDelegate.login();
        }else if (viewDelegate.get("tv_account_register").getId() == v.getId()){
            viewDelegate.register();
        }else if (viewDelegate.get("iv_title_back").getId() == v.getId()){
            finish();
        }else if (viewDelegate.get("iv_password_see").getId() == v.getId()){
            viewDelegate.showOrHidePassword();
        }else if (viewDelegate.get("iv_down").getId() == v.getId()){
            viewDelegate.listPopupShow();
        }else if (viewDelegate.get("tv_delete").getId() == v.getId()){
            viewDelegate.clearAccount();
        }else if (viewDelegate.get("ll_forget_password").getId() == v.getId()){
            // Finishing right after starting the next screen means pressing back there does not
            // return to this login form.
            ForgetOptionActivity.startActivity(this);
            finish();
        }else if (viewDelegate.get("ll_change_password").getId() == v.getId()){
            ChangePasswordActivity.startActivity(this);
            finish();
        }
    }

}
