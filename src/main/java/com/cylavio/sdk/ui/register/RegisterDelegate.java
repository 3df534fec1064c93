/*
 * Builds the registration form and carries out registration. register either checks the typed
 * account and password or, in one-key mode, sends only the quick flag. It then shows a wait
 * dialog, calls the register API on an IO thread and handles the reply on the main thread. On
 * success it caches the token, saves the account and decrypted password and sets the SDK's current
 * user. It then either opens QuickRegisterActivity or reports login success and finishes the SDK
 * activities.
 */
package com.cylavio.sdk.ui.register;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.RegisterRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.AccountUtils;
import com.cylavio.sdk.util.DESUtils;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;
import com.cylavio.sdk.util.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegisterDelegate extends AppDelegate {

    private static String TAG = RegisterDelegate.class.getSimpleName();

    /**
     * This starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean showPassword = false;

    @Override
    public void initWidget() {
        super.initWidget();
        get("img_title_back").setVisibility(View.VISIBLE);
        TextView textView = get("tv_title");
        textView.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(),"skw_sdk_str_account_register"));
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_register");
    }

    public void showOrHidePassword() {
        showPassword = !showPassword;
        // The icon and the transformation method are switched together, so the eye drawable
        // follows whether the text is masked.
        int drawable = showPassword ? ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_show") : ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_hide");
        get("tv_view").setBackgroundResource(drawable);
        EditText passwordEdit = get("edit_text_password");

        if (showPassword) {
            //如果选中，显示密码
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //否则隐藏密码
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 注册
     *
     * @param quick 是否是一键注册
     */
    public void register(boolean quick) {
        // In one-key mode only quick is set here, and the account and password come back in the
        // response.
        RegisterRequest entity = new RegisterRequest();
        entity.quick = quick;
        if (!quick) {
            EditText edit_text_account = get("edit_text_account");
            EditText edit_text_password = get("edit_text_password");
            // Input is trimmed before it is checked, so surrounding spaces are neither validated
            // nor sent.
            String account = edit_text_account.getText().toString().trim();
            String password = edit_text_password.getText().toString().trim();
            // The account is checked first. If it fails, a toast appears and the method returns
            // before the wait dialog or any request, so the password is not checked.
            if (!InputUtils.checkAccount(account)) {
                MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_account"));
                return;
            }
            if (!InputUtils.checkPassword(password)) {
                MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_enter_password"));
                return;
            }
            entity.account = account;
            entity.password = password;
            entity.type = Constants.TYPE_ACCOUNT;
        }
        // The dialog is shown before subscribing, and within this method only onNext hides it.
        WaitDialog.showWaitDialog();
        Api.request().register(entity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomObserver<Response<User>>() {
            @Override
            public void onNext(Response<User> userResponse) {
                User user = userResponse.data;
                SPUtils.putString(CylavioSDK.getInstance().getContext(),Constants.CACHE_TOKEN,user.token);
                // The response's key decrypts user.password. The result is saved locally and, for
                // one-key registration, shown on the next screen.
                String pwd = DESUtils.decrypt(userResponse.key, user.password);
                AccountUtils.addAccount(RegisterDelegate.this.getActivity(), user.account);
                AccountUtils.savePwd(RegisterDelegate.this.getActivity(), user.account, pwd);
                // The user is stored before navigation because QuickRegisterDelegate reads it back
                // from CylavioSDK.getUser() when the player enters the game.
                CylavioSDK.getInstance().setUser(user);
                if (quick) {
                    QuickRegisterActivity.startActivity(getActivity(), user.account, pwd);
                } else {
                    CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                    UIMgr.getInstance().finishAllActivity();
                }
                WaitDialog.hideWaitDialog();
            }
        });
    }
}
