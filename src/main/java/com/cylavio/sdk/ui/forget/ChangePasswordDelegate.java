/*
 * Drives the change-password form. It fetches a captcha image when the widgets are set up and on
 * request, checks the typed account, the new and old passwords and the code, then posts them with
 * the captcha key. Network calls run on the io scheduler and report back on the main thread. The
 * latest fetched captcha is kept in a field that changePassword reads for its key. A success code
 * closes the screen, and an error fetches a new captcha.
 */
package com.cylavio.sdk.ui.forget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.BaseRequest;
import com.cylavio.sdk.entity.Captcha;
import com.cylavio.sdk.entity.ChangePwdRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordDelegate extends AppDelegate {

    private static String TAG = "ChangePasswordDelegate";
    /**
     * Stays null until the first captcha fetch succeeds, which changePassword checks before
     * sending.
     */
    private Captcha captcha;

    @Override
    public void initWidget() {
        super.initWidget();
        refreshCaptcha();
    }


    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_change_password");
    }


    /**
     * Each call asks the server for a new captcha and replaces both the stored one and the shown
     * image once the reply arrives.
     */
    public void refreshCaptcha() {
        Api.request().create_captcha(new BaseRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Captcha>>() {
                    @Override
                    public void onNext(Response<Captcha> response) {
                        Captcha captcha = response.data;
                        // The key stored here is sent with the typed code, so it must belong to
                        // the image the user sees.
                        ChangePasswordDelegate.this.captcha = captcha;
                        ImageView imageView = get("iv_captcha");
                        imageView.setImageBitmap(stringToBitmap(captcha.captcha));

                    }

                });
    }

    public void changePassword() {
        EditText etAccount = get("et_account");
        EditText etPassword = get("et_password");
        EditText etOldPassword = get("et_old_password");
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String oldPassword = etOldPassword.getText().toString().trim();

        // Checks run in the order account, new password, old password, captcha, code; the first
        // failure shows a toast and stops, so nothing is sent.
        if (!InputUtils.checkAccount(account)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_account"));
            return;
        }


        if (!InputUtils.checkPassword(password)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_password"));
            return;
        }

        if (!InputUtils.checkPassword(oldPassword)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_password"));
            return;
        }

        if (captcha == null) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_invalid_security_code"));
            return;
        }

        String key = captcha.key;
        String code = ((EditText) get("et_code")).getText().toString().trim();

        // The trimmed code must be exactly four characters: "ab1" (3) or "ab12c" (5) are refused
        // here.
        if (code.length() != 4) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_invalid_security_code"));
            return;
        }
        ChangePwdRequest changePwdRequest = new ChangePwdRequest();
        changePwdRequest.account = account;
        changePwdRequest.password = password;
        changePwdRequest.oldPassword = oldPassword;
        changePwdRequest.code = code;
        changePwdRequest.key = key;

        Api.request().change_password(changePwdRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Base>>() {
                    @Override
                    public void onNext(Response<Base> response) {
                        // Only code "20000" counts as success; any other code leaves the screen
                        // open.
                        if (response.code.equals("20000")) {
                            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_password_changed_successfully"));
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // the refused change used up the captcha, so the retry gets a new one
                        refreshCaptcha();
                    }
                });


    }

    /**
     * Base64-decodes only the text after the first comma, so for "head,AAAA" only "AAAA" is
     * decoded. Null input, no comma or bad Base64 is caught and gives null, as do bytes
     * BitmapFactory can't read.
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
