/*
 * Drives a two-step password reset screen. In step one the user enters an account plus either a
 * phone number or an email, chosen by `type`, and requests a code; the user then submits a
 * four-digit code for checking. In step two a new password is sent with the stored account and
 * code. `getCode` fills `phone`, `email` and `account`; `nextStep` adds `code`; `changePwd` reads
 * `account` and `code`. `setType` has to run before `initWidget`, because `initWidget` reads
 * `type` once to pick the visible input section.
 */
package com.cylavio.sdk.ui.forget;

import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.ChangePwdRequest;
import com.cylavio.sdk.entity.Code;
import com.cylavio.sdk.entity.GetCodeRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.VerifyCodeRequest;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.ui.login.LoginActivity;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FindPasswordDelegate extends AppDelegate {
    /**
     * Tag used for the debug logs written when a code is sent.
     */
    private static String TAG = "FindPasswordDelegate";

    /**
     * Tells which panel is showing: 1 shows ll_step_one and 2 shows ll_step_two. `back` reads it
     * to decide whether to leave the screen or return to step one.
     */
    private int step = 1;
    /**
     * Created in `initWidget` and started only after a code request succeeds, so `getCode` must
     * not run before `initWidget`.
     */
    CountDownTimer timer;

    /**
     * Only the phone branch of `getCode` assigns this, so on the email route it stays at its
     * earlier value, which is null at first.
     */
    private String phone;
    /**
     * The code that passed the length check in `nextStep`; `changePwd` sends it back with the new
     * password.
     */
    private String code;
    private String account;
    private String email;

    /**
     * False means the password field is masked; each call to `showOrHidePassword` flips it.
     */
    private boolean showPassword = false;

    /**
     * Expected to be `Constants.FIND_TYPE_PHONE` or `FIND_TYPE_EMAIL`; any other value matches no
     * branch in `initWidget` or `getCode`.
     */
    private int type = 0;

    @Override
    public void initWidget() {
        super.initWidget();
        LinearLayout layout_email = get("ll_email");
        LinearLayout layout_phone = get("ll_phone");
        if (type == Constants.FIND_TYPE_PHONE) {
            layout_phone.setVisibility(View.VISIBLE);
            layout_email.setVisibility(View.GONE);
        } else if (type == Constants.FIND_TYPE_EMAIL) {
            layout_phone.setVisibility(View.GONE);
            layout_email.setVisibility(View.VISIBLE);
        }
        TextView title = get("tv_title");
        title.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_forget_password"));
        final TextView tvCode = get("tv_get_sms_code");
        // Counts down 60 seconds, ticking once per second, and keeps the button disabled for that
        // time.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String string = ResourceUtils.getString(CylavioSDK.getInstance().getContext(), "skw_sdk_str_get_verify_code");
                tvCode.setEnabled(false);
                // Integer division drops the fraction, so 42,900 ms left shows as the label
                // followed by "(42)".
                tvCode.setText(String.format(string + "(%d)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Once the countdown ends, the button can request a code again.
                tvCode.setEnabled(true);
                tvCode.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_get_verify_code"));
            }
        };
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_forget");
    }


    /**
     * The trimmed input must be exactly four characters long, so " 1234 " passes and "123" only
     * shows an error toast. The request reuses the phone, email and account that `getCode` stored,
     * and a successful reply switches to step two.
     */
    public void nextStep() {
        EditText editText = get("verify_code");
        String code = editText.getText().toString().trim();
        if (code.length() != 4) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_code_error"));
            return;
        }
        // Stored before the request is sent, so it is already set when `changePwd` runs.
        this.code = code;
        final VerifyCodeRequest codeRequest = new VerifyCodeRequest();
        codeRequest.phone = phone;
        codeRequest.code = code;
        codeRequest.account = account;
        codeRequest.email = email;
        WaitDialog.showWaitDialog();
        // The request runs on an io thread; the reply is handled on the main thread because the
        // handler changes views.
        Api.request().verify_code(codeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Base>>() {
                    @Override
                    public void onNext(Response<Base> baseResponse) {
                        setStep(2);
                        WaitDialog.hideWaitDialog();
                    }
                });
    }

    /**
     * A step other than 1 or 2 is recorded but leaves both panels unchanged.
     */
    public void setStep(int step) {
        this.step = step;
        if (step == 1) {
            get("ll_step_one").setVisibility(View.VISIBLE);
            get("ll_step_two").setVisibility(View.GONE);
        } else if (step == 2) {
            get("ll_step_one").setVisibility(View.GONE);
            get("ll_step_two").setVisibility(View.VISIBLE);
        }
    }

    /**
     * In step two this only returns to step one, so the values already entered and stored stay in
     * place.
     */
    public void back() {
        if (step == 1) {
            getActivity().finish();
            LoginActivity.startActivity(getActivity());
        } else {
            setStep(1);
        }
    }

    /**
     * The password must pass `InputUtils.checkPassword`. The request carries only the account and
     * code stored earlier, not the phone or email. On success the user sees a fixed success toast,
     * and the screen closes and opens login.
     */
    public void changePwd() {
        EditText editText = get("edit_text_password");
        String password = editText.getText().toString().trim();
        if (!InputUtils.checkPassword(password)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_password"));
            return;
        }
        ChangePwdRequest request = new ChangePwdRequest();
        request.account = this.account;
        request.password = password;
        request.code = this.code;
        WaitDialog.showWaitDialog();
        Api.request().change_pwd(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Base>>() {
                    @Override
                    public void onNext(Response<Base> baseResponse) {
                        MessageUtils.showToast(getActivity(), "修改成功！");
                        getActivity().finish();
                        LoginActivity.startActivity(getActivity());
                        WaitDialog.hideWaitDialog();
                    }
                });

    }

    public void getCode() {

        // Despite its name, this local holds the email address on the email route.
        String phone = null;

        if (type == Constants.FIND_TYPE_PHONE) {
            EditText editText = get("edit_text_phone");
            phone = editText.getText().toString().trim();
            if (!InputUtils.checkPhone(phone)) {
                MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_phone_error"));
                return;
            }
            this.phone = phone;
        } else if (type == Constants.FIND_TYPE_EMAIL) {
            EditText editText = get("edit_text_email");
            phone = editText.getText().toString().trim();
            if (!InputUtils.checkEmail(phone) && type == Constants.FIND_TYPE_EMAIL) {
                MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_email_error"));
                return;
            }
            this.email = phone;
        }
        // The account is checked after the phone or email, and a failure in either returns before
        // the wait dialog or any request.
        EditText editText = get("edit_text_account");
        String account = editText.getText().toString().trim();
        if (!InputUtils.checkAccount(account)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_account"));
            return;
        }
        this.account = account;

        GetCodeRequest codeRequest = new GetCodeRequest();
        // `CODE_TYPE_FORGET` tags the code request as part of the reset flow.
        codeRequest.codeType = Constants.CODE_TYPE_FORGET;
        codeRequest.account = account;
        codeRequest.phone = this.phone;
        codeRequest.email = email;
        WaitDialog.showWaitDialog();
        // `type` picks the endpoint; both success handlers log the code's create time, show a
        // toast and start the countdown.
        if (type == Constants.FIND_TYPE_PHONE) {
            Api.request().get_sms_code(codeRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomObserver<Response<Code>>() {
                        @Override
                        public void onNext(Response<Code> response) {
                            Code code = response.data;
                            Log.d(TAG, "### code create time:" + code.createTime);
                            MessageUtils.showToast(getActivity(), "验证码发送成功！");
                            timer.start();
                            WaitDialog.hideWaitDialog();
                        }
                    });
        } else if (type == Constants.FIND_TYPE_EMAIL) {
            Api.request().get_email_code(codeRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomObserver<Response<Code>>() {
                        @Override
                        public void onNext(Response<Code> response) {
                            Code code = response.data;
                            Log.d(TAG, "### code create time:" + code.createTime);
                            MessageUtils.showToast(getActivity(), "验证码发送成功！");
                            timer.start();
                            WaitDialog.hideWaitDialog();
                        }
                    });
        }
    }

    /**
     * Flips `showPassword`, then swaps the eye icon and the field's transformation method to
     * match. `HideReturnsTransformationMethod` shows the text as typed, and
     * `PasswordTransformationMethod` masks it.
     */
    public void showOrHidePassword() {
        showPassword = !showPassword;
        int resId;
        if (showPassword) {
            resId = ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_show");
        } else {
            resId = ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_hide");
        }
        View tv_view = get("tv_view");
        tv_view.setBackgroundResource(resId);
        EditText password = get("edit_text_password");
        if (showPassword) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Must be called before `initWidget`, which reads this value to choose the phone or email
     * section.
     */
    public void setType(int type) {
        this.type = type;
    }
}
