/*
 * A lazily created singleton that wraps Facebook login and link sharing around one
 * CallbackManager. signIn and setShareActFaceBook register callbacks with that manager and then
 * start the Facebook screen. The host must route the activity result to onActivityResult, which
 * feeds the manager so that the registered callback fires. Sign-in outcomes reach a SignInCallback
 * as a user id and token, or as a failure message. Share outcomes go to the activity itself when
 * it is a FacebookIntegratedActivity, or otherwise to the platform as an action code.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenteria.fenteria.activity.FacebookIntegratedActivity;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.Arrays;
import java.util.Map;

/**
 * Facebook sign-in, sign-out and the share dialog. Their results come back through the activity's
 * result to onActivityResult.
 */
public class FaceBookUtils {
    private static FaceBookUtils instance;
    /**
     * One manager serves both login and share, so a single onActivityResult call covers both
     * flows.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface SignInCallback {
        void onSuccess(String openId, String token);

        void onFail(String msg);
    }

    public static FaceBookUtils getInstance() {
        if (instance == null) {
            instance = new FaceBookUtils();
        }
        return instance;
    }

    public void loginOut() {
        LoginManager.getInstance().logOut();
    }

    public void signIn(Activity activity, final SignInCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The openId is the Facebook user id, and the token is the access token string.
                callback.onSuccess(result.getAccessToken().getUserId(), result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancel arrives as a failure whose message is "cancel", so callers can tell it
                // apart only by that text.
                callback.onFail("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFail(error.getMessage());
            }
        });
        // Only the public_profile permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Shares the link with the quote. A share from the activities page reports to that page; any
     * other reports 35, 36 or 30 (cancelled) to the game's listener.
     */
    public void setShareActFaceBook(final Activity activity, String quote, String contentUrl, Map<String, String> shareMap) {
        // A new dialog is built on each call and registered with the shared manager.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                report(activity, true, FenteRiaSDKAction.ACTION_FBSHARE_SUCCESS);
            }

            @Override
            public void onCancel() {
                report(activity, false, FenteRiaSDKAction.ACTION_FBSHARE_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                MLog.e("share:" + error.getMessage());
                report(activity, false, FenteRiaSDKAction.ACTION_FBSHARE_FAILURE);
            }
        });
        dialog.show(new ShareLinkContent.Builder().setQuote(quote).setContentUrl(Uri.parse(contentUrl)).build());
    }

    /**
     * The value of shared is true only on success; the action code is used only when the activity
     * is not a FacebookIntegratedActivity.
     */
    private static void report(Activity activity, boolean shared, int action) {
        if (activity instanceof FacebookIntegratedActivity) {
            ((FacebookIntegratedActivity) activity).onShareResult(shared);
        } else {
            // A null map means these actions carry no extra results.
            FenteRiaSDKPlatform.getInstance().setCallBack(action, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed through whatever its request code; the manager only acts on codes
        // that have callbacks registered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
