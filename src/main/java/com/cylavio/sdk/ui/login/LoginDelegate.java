/*
 * Builds and drives the account login form. It prefills the account field from the saved-account
 * list, offers a drop-down of saved accounts, and validates input before sending a login or
 * register request. On a successful response it decrypts the returned password with the response
 * key, stores the token, account and password, calls getLienter().onLoginSuccess and closes all
 * SDK activities. After a login it may also open a bind screen for a missing ID card, phone or
 * email. initWidget must run before listPopupShow, because initWidget creates the popup window.
 */
package com.cylavio.sdk.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.LoginRequest;
import com.cylavio.sdk.entity.RegisterRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.ui.register.BindEmailActivity;
import com.cylavio.sdk.ui.register.BindIDCardActivity;
import com.cylavio.sdk.ui.register.BindPhoneActivity;
import com.cylavio.sdk.util.AccountUtils;
import com.cylavio.sdk.util.DESUtils;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;
import com.cylavio.sdk.util.SPUtils;
import com.cylavio.sdk.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginDelegate extends AppDelegate {
    private static String TAG = LoginDelegate.class.getSimpleName();

    /**
     * Created in initWidget; listPopupShow depends on it already being set.
     */
    private ListPopupWindow listPopupWindow;
    private ArrayAdapter<String> accountAdapter;
    /**
     * Starts false; each showOrHidePassword call flips it and then sets the icon and the masking
     * to match.
     */
    private boolean showPassword = false;


    @Override
    public void initWidget() {
        super.initWidget();
        get("iv_title_back").setVisibility(View.VISIBLE);
        EditText accountView = get("edit_text_account");
        EditText passwordView = get("edit_text_password");
        TextView accountRegisterView = get("tv_account_register");
        LinearLayout forgetPasswordView = get("ll_forget_password");
        ImageView drop_down_view = get("iv_down");
        TextView  delete_view = get("tv_delete");
        listPopupWindow = new ListPopupWindow(this.getActivity());
        List<String> accountList = AccountUtils.getAccountList(this.getActivity());
        // Only the first saved account is prefilled, together with its stored password; an empty
        // list leaves both fields as the layout sets them.
        if (accountList.size() > 0) {
            // 填充默认账号及密码
            String account = accountList.get(0);
            accountView.setText(account);
            passwordView.setText(AccountUtils.getPwd(getActivity(), account));
        }
        // The adapter is built over the same list, so the drop-down shows the saved accounts in
        // the order AccountUtils returned them.
        this.accountAdapter = new ArrayAdapter<String>(this.getActivity(), ResourceUtils.getLayoutId(this.getActivity(), "skw_sdk_popup_item"), accountList);
        listPopupWindow.setAdapter(this.accountAdapter);
        listPopupWindow.setAnchorView(accountView);
        // Non-modal, so touches outside the popup still reach the rest of the screen.
        listPopupWindow.setModal(false);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved account fills both fields, taking the password from storage, and
                // then closes the popup.
                String account = parent.getAdapter().getItem(position).toString();
                accountView.setText(account);
                passwordView.setText(AccountUtils.getPwd(getActivity(), account));
                listPopupWindow.dismiss();
            }
        });

        accountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the account field also clears the password, so a stored password is not
                // left next to a different account; the drop-down arrow takes the delete button's
                // place until text is typed again.
                if (s.length() == 0) {
                    drop_down_view.setVisibility(View.VISIBLE);
                    delete_view.setVisibility(View.GONE);
                    EditText pwView = get("edit_text_password");
                    pwView.setText("");
                } else {
                    drop_down_view.setVisibility(View.GONE);
                    delete_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_login");
    }

    /**
     * Reads the trimmed fields and stops at the first failing InputUtils rule with a toast.
     * Otherwise it sends the request on an IO thread and handles the response on the main thread.
     */
    public void login() {
        EditText accountView = get("edit_text_account");
        EditText passwordView = get("edit_text_password");
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();

        if (!InputUtils.checkAccount(account)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_account_limit"));
            return;
        }
        if (!InputUtils.checkPassword(password)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_password_limit"));
            return;
        }

        LoginRequest request = new LoginRequest();
        request.account = account;
        request.password = password;
        WaitDialog.showWaitDialog();
        Api.request().login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<User>>() {
                    @Override
                    public void onNext(Response<User> userResponse) {
                        User user = userResponse.data;
                        // The response carries the password encrypted; decrypting it with the
                        // response's key gives the plain value that is saved for prefilling this
                        // account next time.
                        String pwd = DESUtils.decrypt(userResponse.key, user.password);
                        SPUtils.putString(getActivity(), Constants.CACHE_TOKEN, user.token);
                        CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                        CylavioSDK.getInstance().setUser(user);
                        AccountUtils.addAccount(LoginDelegate.this.getActivity(), user.account);
                        AccountUtils.savePwd(LoginDelegate.this.getActivity(), user.account, pwd);
                        // The bind checks run in the order ID card, phone, email, so at most one
                        // bind screen opens; for example, a user missing both phone and email with
                        // both binds enabled sees only the phone screen.
                        UIMgr.getInstance().finishAllActivity();
                        if (StringUtils.isEmpty(user.idCard) && CylavioSDK.getInstance().getAppConfig().bindIdCard) {
                            BindIDCardActivity.startActivity(getActivity());
                        } else if (StringUtils.isEmpty(user.phone) && CylavioSDK.getInstance().getAppConfig().bindPhone) {
                            BindPhoneActivity.startActivity(getActivity());
                        } else if (StringUtils.isEmpty(user.email) && CylavioSDK.getInstance().getAppConfig().bindEmail) {
                            BindEmailActivity.startActivity(getActivity());
                        }
                        // The heartbeat starts whether or not a bind screen was opened.
                        CylavioSDK.getInstance().startHeartBeat();
                    }
                });
    }

    /**
     * Runs the same checks as login, but first tests for an empty account, so an empty field gets
     * its own message instead of the general account-limit one.
     */
    public void register() {
        RegisterRequest request = new RegisterRequest();
        EditText accountView = get("edit_text_account");
        EditText passwordView = get("edit_text_password");
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        if (StringUtils.isEmpty(account)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_input_account_number_non"));
            return;
        }
        if (!InputUtils.checkAccount(account)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_account_limit"));
            return;
        }
        if (!InputUtils.checkPassword(password)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "str_password_limit"));
            return;
        }
        request.account = account;
        request.password = password;
        // Marks the request as an account-type registration, unlike the quick registration sent
        // from the option screen.
        request.type = Constants.TYPE_ACCOUNT;
        WaitDialog.showWaitDialog();
        Api.request().register(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<User>>() {
                    @Override
                    public void onNext(Response<User> responseUser) {
                        User user = responseUser.data;
                        SPUtils.putString(CylavioSDK.getInstance().getContext(), Constants.CACHE_TOKEN, user.token);
                        String pwd = DESUtils.decrypt(responseUser.key, user.password);
                        AccountUtils.addAccount(getActivity(), user.account);
                        AccountUtils.savePwd(getActivity(), user.account, pwd);
                        CylavioSDK.getInstance().setUser(user);
                        // Unlike login, a successful registration opens no bind screen and starts
                        // no heartbeat; it closes all SDK activities and hides the wait dialog.
                        CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                        UIMgr.getInstance().finishAllActivity();
                        WaitDialog.hideWaitDialog();
                    }
                });
    }

    /**
     * Flips showPassword, then sets the icon and the text transformation together:
     * HideReturnsTransformationMethod shows the plain text and PasswordTransformationMethod masks
     * it.
     */
    public void showOrHidePassword() {
        showPassword = !showPassword;
        int  icon =  0;
        if(showPassword){
            icon = ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_show");
        }else {
            icon = ResourceUtils.getDrawableId(CylavioSDK.getInstance().getContext(), "skw_sdk_password_hide");
        }
        ImageView show_password_view = get("iv_password_see");
        show_password_view.setImageResource(icon);
        EditText passwordView = get("edit_text_password");
        if(showPassword) {
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    public void listPopupShow(){
        listPopupWindow.show();
    }

    /**
     * Setting the account to empty also fires the account TextWatcher, which clears the password
     * itself and swaps the delete button for the drop-down arrow.
     */
    public void clearAccount(){
        EditText accountView = get("edit_text_account");
        EditText passwordView = get("edit_text_password");
        accountView.setText("");
        passwordView.setText("");
    }
}
