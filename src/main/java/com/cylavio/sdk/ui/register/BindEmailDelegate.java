/*
 * Runs the e-mail binding form. getCode checks the address and asks the server to send a bind
 * verification code. bindEmail checks the address and a 4-character code, then sends both with the
 * signed-in user's account. A 60-second CountDownTimer is built once in initWidget and shared with
 * the hosting activity through the package-private timer field. Once a code has been sent, the
 * timer disables the code button and shows the seconds left. Network calls run on an IO thread,
 * and replies are handled on the main thread, where the wait dialog shown before the call is
 * hidden.
 */
package com.cylavio.sdk.ui.register;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.Code;
import com.cylavio.sdk.entity.GetCodeRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.VerifyCodeRequest;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindEmailDelegate extends AppDelegate {
    private static String TAG = "BindEmailDelegate";
    /**
     * Package-private so BindEmailActivity can cancel it in onDestroy; it is null until initWidget
     * runs.
     */
    CountDownTimer timer;

    @Override
    public void initWidget() {
        super.initWidget();
        get("img_title_back").setVisibility(View.VISIBLE);
        ((TextView) get("tv_title")).setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_bind_email"));
        // Captured by the anonymous timer below, so every tick and the finish update this same
        // button.
        TextView tvGetCode = get("tv_get_sms_code");
        // 60000 ms in total with a 1000 ms interval gives about one tick a second; with 59500 ms
        // left, 59500 / 1000 truncates to 59, so the button reads the label followed by "(59)".
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String text = ResourceUtils.getString(CylavioSDK.getInstance().getContext(), "skw_sdk_str_get_verify_code");
                // Disabling on every tick blocks a resend request until the countdown ends.
                tvGetCode.setEnabled(false);
                tvGetCode.setText(String.format(text + "(%d)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the plain label without the seconds suffix.
                tvGetCode.setEnabled(true);
                tvGetCode.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_get_verify_code"));
            }
        };
    }


    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_bind_email");
    }

    public void bindEmail() {
        String email = ((EditText) get("edit_text_email")).getText().toString().trim();

        Log.d(TAG, "## enter email:" + email);
        // The address is checked before the code, so a bad e-mail reports only the e-mail error.
        if (!InputUtils.checkEmail(email)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_email_error"));
            return;
        }

        String verifyCode = ((EditText) get("verify_code")).getText().toString().trim();

        // Only the length is checked, so any four characters such as "12a4" pass; whether the code
        // is right is decided by the server.
        if (verifyCode.length() != 4) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_code_error"));
            return;
        }

        VerifyCodeRequest request = new VerifyCodeRequest();
        request.email = email;
        request.code = verifyCode;
        // Requires a signed-in user, since the current user's account field is read here.
        request.account = CylavioSDK.getInstance().getUser().account;
        // The dialog is shown just before the request and hidden in onNext once the server has
        // accepted the binding.
        WaitDialog.showWaitDialog();
        Api.request().bind_email(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Base>>() {
                    @Override
                    public void onNext(Response<Base> obj) {
                        // The toast reports success, and finishing closes the form.
                        MessageUtils.showToast(getActivity(), "绑定成功！");
                        getActivity().finish();
                        WaitDialog.hideWaitDialog();
                    }
                });
    }

    /**
     * Sending a code needs only a valid e-mail; the code field is not read here.
     */
    public void getCode() {
        String email = ((EditText) get("edit_text_email")).getText().toString().trim();
        if (!InputUtils.checkEmail(email)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_email_error"));
            return;
        }
        GetCodeRequest request = new GetCodeRequest();
        // CODE_TYPE_BIND marks the requested code as one for binding, together with the current
        // account and the target address.
        request.codeType = Constants.CODE_TYPE_BIND;
        request.account = CylavioSDK.getInstance().getUser().account;
        request.email = email;
        WaitDialog.showWaitDialog();
        Api.request().get_email_code(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Code>>() {
                    @Override
                    public void onNext(Response<Code> obj) {
                        Code code = obj.data;
                        // createTime is only logged; the countdown does not depend on it.
                        Log.d(TAG, "### code create time:" + code.createTime);
                        MessageUtils.showToast(getActivity(), "验证码发送成功！");
                        // The countdown starts only in onNext, after the server confirms that the
                        // code was sent, so a failed request does not start it.
                        timer.start();
                        WaitDialog.hideWaitDialog();
                    }
                });
    }

}
