/*
 * Prefills the last stored account and password, and on login posts the account with the
 * password's MD5 hash. A successful reply is saved through SPUtils.putLoginName and closes the
 * screen. The back arrow and the back key both go through leave, which reports login failure
 * before closing. The registration link swaps this screen for OneClickRegistrationActivity.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Account login, and the way to one-click registration. Leaving without a login reports 4.
 */
public class LoginActivity extends ActivityBase {
    private EditText et_login_account;
    private EditText et_login_password;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        et_login_account = findViewById(R.id.et_login_account);
        et_login_password = findViewById(R.id.et_login_password);
        // The keys loginNameold and passwordold hold the previous login, if there is one.
        et_login_account.setText(SPUtils.getString("loginNameold"));
        et_login_password.setText(SPUtils.getString("passwordold"));
        findViewById(R.id.iv_login_back).setOnClickListener(view -> leave());
        findViewById(R.id.btn_login).setOnClickListener(view -> {
            if (!MViewUtils.isFastClick()) {
                login();
            }
        });
        findViewById(R.id.tv_one_click_registration).setOnClickListener(view -> {
            if (!MViewUtils.isFastClick()) {
                startAct(OneClickRegistrationActivity.class);
                // Finishing here means that backing out of registration does not return to this
                // screen.
                finish();
            }
        });
    }

    private void login() {
        final String account = et_login_account.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();
        // Trimming comes first, so an entry of only spaces counts as empty and no request is sent.
        if (MStringUtils.isNullOrEmpty(account) || MStringUtils.isNullOrEmpty(password)) {
            MyToast.showMessage(MyApp.getStr(R.string.str_input_account_password));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("loginName", account);
        // The server gets the hash, while putLoginName below is given the plain trimmed password.
        map.put("password", MD5Utils.getMD5Str(password));
        // The same "0" is handed to putLoginName on success.
        map.put("type", "0");
        PackOkHttpUtils.postHttp(this, LoginBean.class, ApiConfig.USER_TOURISTLOGIN, true, map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean response, String data) {
                        SPUtils.putLoginName(response, password, "0");
                        // Closing after success skips leave, so no failure is reported.
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    private void leave() {
        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_LOGIN_FAILURE, null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
            // Returning true consumes the key, so the default back handling does not also close
            // the screen without the callback.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
