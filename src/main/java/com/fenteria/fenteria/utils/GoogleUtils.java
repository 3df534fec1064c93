/*
 * A lazily created singleton for Google sign-in. signIn builds a client that asks for an ID token
 * for the server_client_id resource, keeps the caller's callback, and starts the sign-in screen
 * with RC_SIGN_IN. onActivityResult, fed by the host, then answers that callback once with the
 * account id and ID token, or with the error message.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenteria.fenteria.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google sign-in and sign-out. The sign-in screen's result comes back to onActivityResult.
 */
public class GoogleUtils {
    public static final int RC_SIGN_IN = 9001;
    private static GoogleUtils instance;
    private GoogleSignInClient client;
    /**
     * Holds one pending callback, so a second signIn before the result replaces the first.
     */
    private FaceBookUtils.SignInCallback callback;

    public static GoogleUtils getInstance() {
        if (instance == null) {
            instance = new GoogleUtils();
        }
        return instance;
    }

    public void loginOut() {
        // The client is null until the first signIn, so before that, sign-out does nothing.
        if (client != null) {
            client.signOut();
        }
    }

    public void signIn(Activity activity, FaceBookUtils.SignInCallback callback) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .build();
        client = GoogleSignIn.getClient(activity, options);
        this.callback = callback;
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and results with no pending sign-in, are ignored.
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        FaceBookUtils.SignInCallback done = callback;
        // The field is cleared before the call, so a repeated result cannot answer twice, and a
        // callback that starts a new signIn keeps its new callback.
        callback = null;
        try {
            // getResult throws ApiException when sign-in was cancelled or failed.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            done.onSuccess(account.getId(), account.getIdToken());
        } catch (ApiException e) {
            done.onFail(e.getMessage());
        }
    }
}
