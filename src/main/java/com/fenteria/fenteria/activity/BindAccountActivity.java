/*
 * Each bind button starts a Facebook or Google sign-in, and both sign-ins report to a callback
 * made by signedIn, which carries the bind type. When sign-in succeeds, bind posts the stored
 * login name, that type, and the third-party id and token to the server. The server's answer
 * decides which result goes to FenteRiaSDKPlatform. Activity results are passed on to
 * SPluginWrapper.
 */
package com.fenteria.fenteria.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the logged-in account to Facebook (45) or Google (47); 46 when it fails.
 */
public class BindAccountActivity extends ActivityBase {
    /**
     * Sent as bindType, and also used on success to choose between the Facebook and the Google
     * success action.
     */
    public static final String TYPE_FACEBOOK = "1";
    public static final String TYPE_GOOGLE = "2";

    @Override
    protected int getContentViewID() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.iv_bind_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_bind_facebook).setOnClickListener(view -> {
            // Clicks for which MViewUtils.isFastClick is true are ignored.
            if (!MViewUtils.isFastClick()) FaceBookUtils.getInstance().signIn(this, signedIn(TYPE_FACEBOOK));
        });
        findViewById(R.id.btn_bind_google).setOnClickListener(view -> {
            if (!MViewUtils.isFastClick()) GoogleUtils.getInstance().signIn(this, signedIn(TYPE_GOOGLE));
        });
    }

    /**
     * One callback type serves both providers; only the type it captures differs.
     */
    private FaceBookUtils.SignInCallback signedIn(final String type) {
        return new FaceBookUtils.SignInCallback() {
            @Override
            public void onSuccess(String openId, String token) {
                bind(type, openId, token);
            }

            @Override
            public void onFail(String msg) {
                // A failed sign-in reports failure but keeps the screen open for another try.
                FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_BIND_ACCOUNT_FAILURE, null);
            }
        };
    }

    private void bind(final String type, String openId, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("loginName", SPUtils.getLoginName());
        map.put("bindType", type);
        map.put("openId", openId);
        map.put("thirdToken", token);
        PackOkHttpUtils.postHttp(this, HttpBaseBean.class, ApiConfig.USER_BINDING, true, map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean response, String data) {
                        // Any type other than TYPE_FACEBOOK counts as Google here.
                        FenteRiaSDKPlatform.getInstance().setCallBack(TYPE_FACEBOOK.equals(type) ? FenteRiaSDKAction.ACTION_BIND_ACCOUNT_FACEBOOK_SUCCESS : FenteRiaSDKAction.ACTION_BIND_ACCOUNT_GOOGLE_SUCCESS, null);
                        // The screen closes only after the server confirms the bind.
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_BIND_ACCOUNT_FAILURE, null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the framework's own handling, so every result also reaches SPluginWrapper.
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
