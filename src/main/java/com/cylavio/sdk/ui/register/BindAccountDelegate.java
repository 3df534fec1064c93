/*
 * Builds the account-binding view and performs the bind for Google and Facebook. Both bind buttons
 * start hidden, and a button is shown only when its platform appears in the SDK config. Each bind
 * method first signs in through the platform's helper singleton. It then sends the returned id and
 * token as a BindAccountRequest, with the call made on an IO thread and the reply handled on the
 * main thread. Success shows a toast and closes the hosting activity. A failed sign-in only shows
 * a toast, and no request is sent.
 */
package com.cylavio.sdk.ui.register;

import android.view.View;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.PlatType;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.BindAccountRequest;
import com.cylavio.sdk.entity.Platform;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.facebook.FacebookLogin;
import com.cylavio.sdk.google.GoogleLogin;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindAccountDelegate extends AppDelegate {
    private static String TAG = "BindAccountDelegate";
    @Override
    public void initWidget() {
        super.initWidget();
        get("iv_bind_google").setVisibility(View.GONE);
        get("iv_bind_facebook").setVisibility(View.GONE);

        // Hiding both buttons first and then revealing them per configured platform means an empty
        // platform list leaves neither button visible.
        for (Platform platform : CylavioSDK.getInstance().getAppConfig().platforms) {
            // Same ordinal lookup as the activity: platType indexes PlatType.values().
            PlatType type = PlatType.values()[platform.platType];
            if (type == PlatType.GOOGLE) {
                get("iv_bind_google").setVisibility(View.VISIBLE);
            } else if (type == PlatType.FACEBOOK) {
                get("iv_bind_facebook").setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public int getRootLayoutId() {
        // The layout id is resolved by name at runtime against the SDK context, so the layout
        // resource must carry exactly this name.
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_bind_account");
    }

    public void bindGoogle() {
        // The request is built only inside onSuccess, so nothing reaches the server until Google
        // sign-in has returned an account.
        GoogleLogin.getInstance().signIn(new GoogleLogin.Callback() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                BindAccountRequest request = new BindAccountRequest();
                // The Google account id becomes the openId and the ID token is sent in the
                // accessToken field; no e-mail or name is sent.
                request.openId = account.getId();
                request.accessToken = account.getIdToken();
                // subscribeOn(io) keeps the network call off the main thread, and
                // observeOn(mainThread) lets onNext show toasts and finish the activity.
                Api.request().bind_account(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CustomObserver<Response<Base>>() {
                            @Override
                            public void onNext(Response<Base> obj) {
                                // The toast reports that the binding succeeded, and the bind
                                // screen is then closed.
                                MessageUtils.showToast(getActivity(), "绑定成功！");
                                getActivity().finish();
                                WaitDialog.hideWaitDialog();
                            }
                        });
            }

            @Override
            public void onFail(int code, String errorMessage) {
                MessageUtils.showToast(getActivity(), "绑定失败！");
            }
        });
    }

    public void bindFacebook() {
        // Mirrors bindGoogle, but the Facebook helper passes the id and token directly instead of
        // an account object.
        FacebookLogin.getInstance().signIn(new FacebookLogin.Callback() {
            @Override
            public void onSuccess(String openId, String email, String name, String accessToken) {
                // The Facebook user id becomes the openId. The e-mail and name are not sent.
                BindAccountRequest request = new BindAccountRequest();
                request.openId = openId;
                request.accessToken = accessToken;
                // Same endpoint and threading as the Google path, so the server gets the same
                // request shape from both platforms.
                Api.request().bind_account(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CustomObserver<Response<Base>>() {
                            @Override
                            public void onNext(Response<Base> obj) {
                                MessageUtils.showToast(getActivity(), "绑定成功！");
                                getActivity().finish();
                                WaitDialog.hideWaitDialog();
                            }
                        });
            }

            @Override
            public void onFail(int ret, String errorMessage) {
                MessageUtils.showToast(getActivity(), "绑定失败！");
            }
        });
    }
}
