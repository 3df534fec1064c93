/*
 * Shows the login-method choice screen and sends each of its buttons to the delegate: account
 * login, Google, Facebook, tourist quick registration, or the privacy page. Each login action runs
 * only after the delegate's agreement check passes. For every platform listed in the app config,
 * onCreate initialises the matching Google or Facebook helper with this activity. onActivityResult
 * forwards results to the same helpers, so sign-in flows that return through activity results
 * reach them.
 */
package com.cylavio.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.PlatType;
import com.cylavio.sdk.entity.Platform;
import com.cylavio.sdk.facebook.FacebookLogin;
import com.cylavio.sdk.google.GoogleLogin;
import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.web.WebActivity;
import com.cylavio.sdk.util.ViewUtils;

public class LoginOptionActivity  extends ActivityPresenter<LoginOptionDelegate> implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        for (Platform item: CylavioSDK.getInstance().getAppConfig().platforms) {
           // platType is used as an index into PlatType.values(), so it must be an ordinal of that
           // enum; a value outside its range throws ArrayIndexOutOfBoundsException.
           PlatType type = PlatType.values()[item.platType];
           if(type == PlatType.GOOGLE)GoogleLogin.getInstance().init(this);
           if(type == PlatType.FACEBOOK) FacebookLogin.getInstance().init(this);
        }

    }

    public static void startActivity(Context context){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, LoginOptionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, "ll_login_vip","btn_google_login","btn_facebook_login","ll_login_tourist","tv_sign_deal");
    }

    @Override
    public void onClick(View v) {
        // A tap that ViewUtils.isFastClick reports as too quick is dropped before any button is
        // matched.
        if (ViewUtils.isFastClick())return;
        if (viewDelegate.get("ll_login_vip").getId() == v.getId()) {
           // 检查隐私语
           if (viewDelegate.signChecked()) viewDelegate.sdkLogin();

        }else if (viewDelegate.get("btn_google_login").getId() == v.getId()){
            if (viewDelegate.signChecked()) viewDelegate.googleLogin();
        }else if (viewDelegate.get("btn_facebook_login").getId() == v.getId()){
            if (viewDelegate.signChecked()) viewDelegate.faceBookLogin();
        }else if (viewDelegate.get("ll_login_tourist").getId() == v.getId()){
            if (viewDelegate.signChecked()) viewDelegate.register();
        }else if (viewDelegate.get("tv_sign_deal").getId() == v.getId()){
            // The privacy link opens the policy page without requiring the agreement box.
            WebActivity.startActivity(this, CylavioSDK.getInstance().getAppConfig().privateUrl);
        }
    }

    @Override
    protected Class<LoginOptionDelegate> getDelegateClass() {
        return LoginOptionDelegate.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every configured helper receives every result, whatever its request code.
        for (Platform item: CylavioSDK.getInstance().getAppConfig().platforms) {
            PlatType type = PlatType.values()[item.platType];
            if(type == PlatType.GOOGLE)
                GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            if(type == PlatType.FACEBOOK)
                FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);

        }

    }

}
