/*
 * Drives the login-method screen. It shows the Google and Facebook buttons only for configured
 * platforms, enforces the privacy agreement, and runs each login path. Google and Facebook sign-in
 * send their token and id to the login API; on success it stores the token, sets the user, calls
 * getLienter().onLoginSuccess and finishes the screen, and on failure it calls onLoginFail.
 * Account login only records the login type and opens the account screen. Tourist registration
 * requests a quick account and passes the returned account and decrypted password to the
 * quick-register screen.
 */
package com.cylavio.sdk.ui.login;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.PlatType;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.LoginRequest;
import com.cylavio.sdk.entity.Platform;
import com.cylavio.sdk.entity.RegisterRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.facebook.FacebookLogin;
import com.cylavio.sdk.google.GoogleLogin;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.ui.register.QuickRegisterActivity;
import com.cylavio.sdk.ui.web.WebActivity;
import com.cylavio.sdk.util.AccountUtils;
import com.cylavio.sdk.util.DESUtils;
import com.cylavio.sdk.util.ResourceUtils;
import com.cylavio.sdk.util.SPUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginOptionDelegate extends AppDelegate {
    private static String TAG = LoginOptionDelegate.class.getSimpleName();

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_login_option");
    }

    /**
     * Both third-party buttons start hidden, and each is shown only when the config lists its
     * platform; other platform types change nothing.
     */
    @Override
    public void initWidget() {
        get("btn_google_login").setVisibility(View.GONE);
        get("btn_facebook_login").setVisibility(View.GONE);
        for (Platform item : CylavioSDK.getInstance().getAppConfig().platforms) {
            PlatType type = PlatType.values()[item.platType];
            if (type == PlatType.GOOGLE) {
                get("btn_google_login").setVisibility(View.VISIBLE);
            } else if (type == PlatType.FACEBOOK) {
                get("btn_facebook_login").setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only if the agreement box is already ticked. Otherwise it opens the privacy
     * page, ticks the box and returns false, so the caller's action runs only on a later tap.
     */
    public boolean signChecked () {
        CheckBox checkBox  = get("sign_checkbox");
        if (checkBox.isChecked()){
            return true;
        }
        WebActivity.startActivity(getActivity(), CylavioSDK.getInstance().getAppConfig().privateUrl);
        checkBox.setChecked(true);
        return false;
    }
    public void googleLogin(){
        // The login type is recorded before sign-in starts and stays set even if sign-in fails.
        CylavioSDK.getInstance().setLoginType(PlatType.GOOGLE);
        GoogleLogin.getInstance().signIn(new GoogleLogin.Callback(){

            @Override
            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                LoginRequest request = new LoginRequest();
                // Google's ID token is sent as accessToken and the account id as openId; platType
                // is sent as the enum ordinal, the same encoding used for the config's platforms.
                request.accessToken = googleSignInAccount.getIdToken();
                request.openId = googleSignInAccount.getId();
                request.platType = PlatType.GOOGLE.ordinal();
                WaitDialog.showWaitDialog();
                Api.request().login(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CustomObserver<Response<User>>(){
                            @Override
                            public void onNext(Response<User> userResponse) {
                                User user = userResponse.data;
                                SPUtils.putString(CylavioSDK.getInstance().getContext(), Constants.CACHE_TOKEN, user.token);
                                CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                                CylavioSDK.getInstance().setUser(user);
                                // Finishes the option screen only after the user has been stored.
                                getActivity().finish();
                            }
                            @Override
                            public void onError(Throwable e) {
                                // Runs the base error handling first, then hides the wait dialog
                                // and reports the failure through getLienter().
                                super.onError(e);
                                WaitDialog.hideWaitDialog();
                                CylavioSDK.getInstance().getLienter().onLoginFail();
                            }
                        });
            }
            @Override
            public void onFail(int code, String message) {
                CylavioSDK.getInstance().getLienter().onLoginFail();
            }
        });
    }

    public void faceBookLogin(){
        CylavioSDK.getInstance().setLoginType(PlatType.FACEBOOK);
        FacebookLogin.getInstance().signIn(new FacebookLogin.Callback() {
            @Override
            public void onSuccess(String openId, String email, String name, String accessToken) {
                LoginRequest request = new LoginRequest();
                request.platType = PlatType.FACEBOOK.ordinal();
                request.accessToken = accessToken;
                request.openId = openId;
                // Facebook also passes the email it returned, which the Google path does not send.
                request.email = email;
                WaitDialog.showWaitDialog();
                Api.request().login(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Response<User>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Response<User> userResponse) {
                                User user = userResponse.data;
                                SPUtils.putString(CylavioSDK.getInstance().getContext(), Constants.CACHE_TOKEN, user.token);
                                CylavioSDK.getInstance().setUser(user);
                                CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                                getActivity().finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, String.valueOf(e.getMessage()));
                                WaitDialog.hideWaitDialog();
                                CylavioSDK.getInstance().getLienter().onLoginFail();
                            }

                            @Override
                            public void onComplete() {
                                WaitDialog.hideWaitDialog();
                            }
                        });
            }

            @Override
            public void onFail(int code, String message) {
                CylavioSDK.getInstance().getLienter().onLoginFail();
            }
        });
    }

    /**
     * Only records the SDK login type and opens the account screen; the login itself happens
     * there.
     */
    public void sdkLogin(){
        CylavioSDK.getInstance().setLoginType(PlatType.SDK);
        LoginActivity.startActivity(getActivity());
    }

    public void register() {
        RegisterRequest request = new RegisterRequest();
        // A quick registration sends no account or password; the server returns both in the
        // response.
        request.quick = true;
        WaitDialog.showWaitDialog();
        Api.request().register(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<User>>(){
                    @Override
                    public void onNext(Response<User> userResponse) {
                        User user = userResponse.data;
                        String pwd = DESUtils.decrypt(userResponse.key, user.password);

                        // The quick-register screen receives the new account and the decrypted
                        // password. The user, token, saved account and password are then stored as
                        // after an account registration.
                        QuickRegisterActivity.startActivity(getActivity(), user.account, pwd);
                        CylavioSDK.getInstance().setUser(user);
                        SPUtils.putString(CylavioSDK.getInstance().getContext(), Constants.CACHE_TOKEN, user.token);
                        AccountUtils.addAccount(getActivity(), user.account);
                        AccountUtils.savePwd(getActivity(), user.account, pwd);
                        WaitDialog.hideWaitDialog();
                    }
                });

    }

}
