/*
 * Shows the user-agreement screen and routes its buttons. Agreeing opens the login-option screen
 * and closes this one, and declining calls UIMgr's Exit. The two text links open WebActivity on
 * the user or privacy URL from the SDK's app config. PrivaceDelegate supplies the layout and
 * widgets, so this presenter only binds clicks and picks the next screen.
 */
package com.cylavio.sdk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.login.LoginOptionActivity;
import com.cylavio.sdk.ui.web.WebActivity;

public class PrivaceActivity extends ActivityPresenter<PrivaceDelegate> implements View.OnClickListener {

    /**
     * Starts this screen from any Context. No extras are passed, so the screen takes no arguments.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, PrivaceActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, "img_title_back",
                "img_title_close","btn_agree","btn_disagree","user_text","privacy_text");
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs, each comparing the clicked view's id with the widget looked up
        // by its layout name.
        if(viewDelegate.get("btn_agree").getId() == view.getId()) {
            LoginOptionActivity.startActivity(this);
            // Finishing after starting the next screen takes the agreement screen off the back
            // stack, so Back from login options does not come here.
            finish();
        }

        if(viewDelegate.get("btn_disagree").getId() == view.getId()) {
            UIMgr.getInstance().Exit();
        }

        if(viewDelegate.get("user_text").getId() == view.getId()) {
            WebActivity.startActivity(this,CylavioSDK.getInstance().getAppConfig().userUrl);
        }

        if(viewDelegate.get("privacy_text").getId() == view.getId()) {
            WebActivity.startActivity(this,CylavioSDK.getInstance().getAppConfig().privateUrl);
        }
    }

    @Override
    protected Class<PrivaceDelegate> getDelegateClass() {
        return PrivaceDelegate.class;
    }
}
