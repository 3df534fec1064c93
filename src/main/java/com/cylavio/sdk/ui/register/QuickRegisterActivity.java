/*
 * Shows the account and password created by a one-key registration. RegisterDelegate starts this
 * screen with both strings as intent extras. onCreate reads them back and hands them to
 * QuickRegisterDelegate, which displays them. The back icon closes the screen and opens
 * LoginActivity, while the main button defers to the delegate's two-tap flow.
 */
package com.cylavio.sdk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.login.LoginActivity;

public class QuickRegisterActivity extends ActivityPresenter<QuickRegisterDelegate> implements View.OnClickListener {

    private static String TAG = QuickRegisterActivity.class.getSimpleName();

    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";

    /**
     * account and password travel under the ACCOUNT and PASSWORD extra keys that onCreate reads
     * back.
     */
    public static void startActivity(Context mContext, String account, String password) {
        Intent intent = new Intent();
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(PASSWORD, password);
        Bundle bundle = new Bundle();
        intent.setClass(mContext, QuickRegisterActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, "iv_back", "btn_iknow");
    }

    @Override
    protected Class<QuickRegisterDelegate> getDelegateClass() {
        return QuickRegisterDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is requested before super.onCreate because Android only accepts window features
        // before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String account = getIntent().getStringExtra(ACCOUNT);
        String password = getIntent().getStringExtra(PASSWORD);
        // The delegate's initWidget copies these fields into its text views, so they must be set
        // before the widgets are initialised.
        viewDelegate.setAccount(account);
        viewDelegate.setPassword(password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (viewDelegate.get("iv_back").getId() == view.getId()) {
            finish();
            LoginActivity.startActivity(this);
        } else if (viewDelegate.get("btn_iknow").getId() == view.getId()) {
            viewDelegate.saveOrEnterGame();
        }
    }
}
