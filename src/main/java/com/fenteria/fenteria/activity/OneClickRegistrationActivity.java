/*
 * Creates a guest account on the server, shows its login name with the password masked, lets the
 * player save a screenshot of the credentials or write them down, and then logs in with them.
 * onStart asks for a new account once through createUser, or restores the values that
 * onSaveInstanceState stored. The single button first opens the save dialog; once the prompt line
 * is visible, the same button sends the login. Saving shows a loading dialog, waits two seconds,
 * draws ll_dialog into a bitmap and stores it. Success, failure and cancel all go through
 * setAccountPassword, which reveals the prompt and switches the button to enter-game.
 */
package com.fenteria.fenteria.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.CreateUserBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.PerUtils;
import com.fenteria.fenteria.utils.SPUtils;
import com.fenteria.fenteria.utils.ShareImageUtils;
import com.fenteria.fenteria.view.NewRichDialogUtils;
import com.fenteria.fenteria.view.RichDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键注册
 */
public class OneClickRegistrationActivity extends ActivityBase {

    private TextView tv_onclick_registration_account;
    private TextView tv_onclick_registration_password;
    private TextView btn_iknow;
    private TextView tv_onclick_registration_prompt;
    /**
     * Server-issued credentials; the password is kept in plain text for display and is MD5-hashed
     * only when it is sent to login.
     */
    private String account;
    private String password;
    /**
     * True when the credential image was saved, false when the player must record the credentials
     * by hand; it is written to and read from the instance state.
     */
    private boolean isSave = true;
    RichDialog.Builder builder;
    private RichDialog mDialog;
    /**
     * Posts the delayed screenshot; onDestroy removes any pending post.
     */
    private Handler mHandler = new Handler();
    /**
     * The view that is drawn into the saved image, so whatever text it shows at capture time ends
     * up in the picture.
     */
    private View ll_dialog;
    /**
     * Kept from initViews so that onStart can decide between restoring and creating an account.
     */
    private Bundle savedInstance;
    /**
     * Stops onStart from requesting a second account each time the screen becomes visible again.
     */
    private boolean started;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_onclick_registration;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.savedInstance = savedInstanceState;
        findViewById(R.id.iv_onclick_back).setOnClickListener(view -> {
            if (!MViewUtils.isFastClick()) {
                setFinish();
            }
        });
        btn_iknow = findViewById(R.id.btn_iknow);
        btn_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    // The prompt's visibility doubles as the screen state: invisible means the
                    // credentials are not yet saved or acknowledged, visible means the next press
                    // logs in.
                    if (tv_onclick_registration_prompt.getVisibility() == View.VISIBLE) {
                        //成功进入游戏
                        if (MStringUtils.isNullOrEmpty(account) || MStringUtils.isNullOrEmpty(password)) {
                            // Reached when createUser never filled the credentials, for example
                            // after a server error, so there is nothing to log in with.
                            MyToast.showMessage(MyApp.getStr(R.string.str_get_account_fail));
                            finish();
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("loginName", account);
                            // The server receives the MD5 hash and type "0"; the plain password
                            // goes separately to loginAccount so that it can be stored locally.
                            map.put("password", MD5Utils.getMD5Str(password));
                            map.put("type", "0");
                            loginAccount(map, password);
                        }
                    } else {
                        // First press: offer to save the credentials as an image.
                        dialogForSave();
                    }
                }
            }
        });

        ll_dialog = findViewById(R.id.ll_dialog);
        isSave = true;
        tv_onclick_registration_account = findViewById(R.id.tv_onclick_registration_account);
        tv_onclick_registration_password = findViewById(R.id.tv_onclick_registration_password);
        tv_onclick_registration_prompt = findViewById(R.id.tv_onclick_registration_prompt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // the account is made or restored once, not again when the player comes back to the screen
        if (started) {
            return;
        }
        started = true;
        // A fresh start, or a bundle without "account" (onSaveInstanceState writes it only when
        // both values exist), requests a new account with the prompt hidden and the button reading
        // confirm.
        if (savedInstance == null || !savedInstance.containsKey("account")) {
            MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_confirm));
            createUser();
            MViewUtils.setVisibiINVISIBLE(tv_onclick_registration_prompt);
        } else {
            this.account = savedInstance.getString("account");
            this.password = savedInstance.getString("password");
            this.isSave = savedInstance.getBoolean("isSave");
            MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);
            // Missing visibility defaults to INVISIBLE, and in that state the password stays
            // masked exactly as it was before saving.
            int prompt = savedInstance.getInt("prompt", View.INVISIBLE);
            MViewUtils.setVisibi(tv_onclick_registration_prompt, prompt);
            String psw = prompt == View.INVISIBLE ? MyApp.getStr(R.string.str_secret_x) : this.password;
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + psw);
            MViewUtils.setText(btn_iknow, MyApp.getStr(prompt == View.INVISIBLE ? R.string.str_confirm : R.string.str_enter_game));
            // Re-applies the saved or record-by-hand prompt text and colour that match the
            // restored isSave.
            if (prompt == View.VISIBLE) {
                setAccountPassword(isSave);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the write-permission request is handled: granted continues the save, denied
            // falls back to asking the player to record the credentials.
            if (requestCode == PerUtils.REQUEST_CODE_WRITE) {
                if (PerUtils.checkPermissionResult(grantResults)) {
                    saveBitmap();
                } else {
                    setAccountPassword(false);
                }
            }
        } catch (Exception e) {
        }

    }


    private void dialogForSave() {
        // Closes an earlier dialog first so that two save dialogs never stack.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        builder = new RichDialog.Builder(this, "", MyApp.getStr(R.string.str_sve_toast));
        builder.isConLeft(true);
        //点击事件
        builder.setPositiveButton(MyApp.getStr(R.string.str_save), (dialog, which) -> {
            // Reveals the real password before capture so that the saved image contains it; if
            // checkPerWRITE returns false, saving continues from onRequestPermissionsResult for
            // the write request code.
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + password);
            dialog.dismiss();
            if (PerUtils.checkPerWRITE(this)) {
                saveBitmap();
            }
        }).setNegativeButton(MyApp.getStr(R.string.str_cancel), (dialog, which) -> {
            // Cancel keeps the password visible and shows the red prompt asking the player to
            // record it.
            setAccountPassword(false);
            dialog.dismiss();
        });
        // The player must pick save or cancel; the dialog cannot be dismissed by tapping outside
        // it.
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Returns to LoginActivity instead of simply closing; used by the back icon, the back key and
     * failed account creation.
     */
    private void setFinish() {
        startAct(LoginActivity.class);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it follows the same route to LoginActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * 延迟保存账号截图到相册
     */
    public void saveBitmap() {
        NewRichDialogUtils.setNewDialog(this);
        // The capture runs 2000 ms later while the loading dialog is shown; onDestroy cancels it
        // if the screen closes first.
        mHandler.postDelayed(saveBitmapRunnable, 2000);
    }

    private Runnable saveBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // The bitmap matches ll_dialog's current size in pixels, and the view draws itself
            // onto it.
            Bitmap bitmap = Bitmap.createBitmap(ll_dialog.getWidth(), ll_dialog.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ll_dialog.draw(canvas);
            MLog.e("保存图片");
            String imgUrl = null;
            try {
                // The file name comes from the current millisecond time with a .jpg suffix at
                // quality 100, and Android Q and later uses a different save routine.
                String fileName = System.currentTimeMillis() + ".jpg";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imgUrl = ShareImageUtils.saveQUp(bitmap, mContext, fileName, 100);
                } else {
                    imgUrl = ShareImageUtils.saveQNext(bitmap, mContext, fileName, 100);
                }
                // A non-empty returned path counts as success; an empty one or an exception falls
                // back to record-by-hand.
                if (!MStringUtils.isNullOrEmpty(imgUrl)) {
                    setAccountPassword(true);
                    MViewUtils.setText(tv_onclick_registration_prompt, MyApp.getStr(R.string.str_save_album));
                    MViewUtils.setTextColorRes(tv_onclick_registration_prompt, R.color.color_82888D);
                } else {
                    setAccountPassword(false);
                }
                NewRichDialogUtils.dismissNewDialog();
            } catch (Exception e) {
                setAccountPassword(false);
                e.printStackTrace();
            }
            // Runs after both the try and the catch, so the loading dialog closes even when saving
            // throws.
            NewRichDialogUtils.dismissNewDialog();
        }
    };

    /**
     * The parameter overwrites the field. When false, the plain password is written into the
     * password line. Making the prompt visible moves the button's next press into the login
     * branch.
     */
    private void setAccountPassword(boolean isSave) {
        this.isSave = isSave;
        if (!isSave)
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + password);
        MViewUtils.setText(tv_onclick_registration_prompt, MyApp.getStr(isSave ? R.string.str_save_album : R.string.str_self_recording));
        MViewUtils.setTextColorRes(tv_onclick_registration_prompt, isSave ? R.color.color_82888D : R.color.color_red);
        MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_enter_game));
        MViewUtils.setVisibiVISIBLE(tv_onclick_registration_prompt);
    }


    private void createUser() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty body. Code 0 stores the credentials and shows the account with the
        // password masked; any other code or a network error returns to the login screen.
        PackOkHttpUtils.postHttp(this, CreateUserBean.class, ApiConfig.USER_CREATELOGIN, true, params,
                new PackOkHttpUtils.HttpCallBackListener<CreateUserBean>() {
                    @Override
                    public void onSuccess(CreateUserBean response, String data) {
                        if (response.getCode() == 0) {
                            account = response.getData().getLoginName();
                            password = response.getData().getPassword();
                            MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);
                            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + MyApp.getStr(R.string.str_secret_x));
                        } else {
                            setFinish();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        setFinish();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until both credentials exist, so a restore before then requests a fresh
        // account.
        if (!MStringUtils.isNullOrEmpty(account) && !MStringUtils.isNullOrEmpty(password)) {
            outState.putString("account", this.account);
            outState.putString("password", this.password);
            outState.putBoolean("isSave", isSave);
            // The prompt's visibility is stored as its int constant and read back in onStart.
            outState.putInt("prompt", tv_onclick_registration_prompt.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }


    private void loginAccount(final Map<String, String> map, final String password) {
        PackOkHttpUtils.postHttp(OneClickRegistrationActivity.this, LoginBean.class, ApiConfig.USER_TOURISTLOGIN, true, map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean response, String data) {
                        // Code 0 stores the login through SPUtils with the plain password and type
                        // "0", fires the registration-completed event and closes without reopening
                        // LoginActivity; other codes and errors leave the screen open.
                        if (response.getCode() == 0) {
                            SPUtils.putLoginName(response, password, "0");
                            FenteRiaSDKPlatform.getInstance().setEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending capture so that it cannot draw views after the activity is
        // destroyed.
        mHandler.removeCallbacks(saveBitmapRunnable);
        super.onDestroy();
    }
}
