/*
 * Hosts the screen that links the current account to a Google or Facebook sign-in, while the
 * layout and the bind calls live in BindAccountDelegate. It walks the SDK's configured platform
 * list twice. On creation it initialises the login helper singleton of each platform in that list.
 * Later it hands activity results to those same helpers, so a sign-in started by the delegate can
 * complete. Clicks on the back and bind icons are routed by comparing the clicked view's id with
 * the delegate's named views.
 */
package com.cylavio.sdk.ui.register;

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

public class BindAccountActivity extends ActivityPresenter<BindAccountDelegate> implements View.OnClickListener {

    /**
     * Starts this screen from any Context; the bundle it attaches is empty, so the activity reads
     * no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //把bundle对象assign给Intent
        intent.setClass(context, BindAccountActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Platform platform : CylavioSDK.getInstance().getAppConfig().platforms) {
            // platType is used as an ordinal into PlatType.values(), so the config numbers must
            // follow the enum's declaration order; a value outside 0..values().length-1 throws
            // ArrayIndexOutOfBoundsException.
            PlatType type = PlatType.values()[platform.platType];
            if (type == PlatType.GOOGLE) {
                // Setting up the helpers here, before any click, means the singletons are ready
                // when the delegate's bind methods call signIn on them.
                GoogleLogin.getInstance().init(this);
            }
            if (type == PlatType.FACEBOOK) {
                FacebookLogin.getInstance().init(this);
            }
        }
    }


    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Registers this activity as the click listener for the three named views; onClick tells
        // them apart by id.
        viewDelegate.setOnClickListener(this, new String[]{"iv_back", "iv_bind_google", "iv_bind_facebook"});
    }

    @Override
    public void onClick(View view) {
        // Each check compares the clicked view's id with one named view, so a click on an unlisted
        // view does nothing.
        if (viewDelegate.get("iv_back").getId() == view.getId()) {
            finish();
        }

        if (viewDelegate.get("iv_bind_google").getId() == view.getId()) {
            viewDelegate.bindGoogle();
        }
        if (viewDelegate.get("iv_bind_facebook").getId() == view.getId()) {
            viewDelegate.bindFacebook();
        }
    }

    @Override
    protected Class<BindAccountDelegate> getDelegateClass() {
        return BindAccountDelegate.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each configured helper receives every result, whatever its requestCode, so telling its
        // own request apart is left to the helper.
        super.onActivityResult(requestCode, resultCode, data);
        for (Platform platform : CylavioSDK.getInstance().getAppConfig().platforms) {
            PlatType type = PlatType.values()[platform.platType];
            if (type == PlatType.GOOGLE) {
                GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            if (type == PlatType.FACEBOOK) {
                FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
