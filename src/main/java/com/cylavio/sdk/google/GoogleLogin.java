/*
 * Wraps Google Sign-In as one shared instance: init stores the host activity, signIn builds a
 * client asking for an ID token and email and starts the sign-in screen from it, and the activity
 * must pass its result to onActivityResult. silentSignIn reuses the client signIn built, and
 * signOut falls back to a default client. Every outcome goes to the Callback stored last, so a
 * newer call takes over from one still pending.
 */
package com.cylavio.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.util.ResourceUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleLogin {

    private static String TAG = GoogleLogin.class.getSimpleName();

    /**
     * Request code of the sign-in screen; onActivityResult acts only on results carrying 9002.
     */
    private final static int RC_GET_TOKEN = 9002;

    private static GoogleLogin mInstance;

    private GoogleSignInClient mGoogleSignInClient;
    private AppCompatActivity mContext;
    private Callback mCallback;

    private String mServerClientId;

    public static GoogleLogin getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleLogin();
        }
        return mInstance;
    }

    /**
     * Must run before signIn, which reads resources through this activity and launches from it, so
     * this activity's onActivityResult receives the result.
     */
    public void init(AppCompatActivity context) {
        this.mContext = context;
    }

    public void signIn(Callback callback) {

        // Looked up once from the string resource named server_client_id, then kept for later
        // calls.
        if(mServerClientId==null){
            mServerClientId = mContext.getString(ResourceUtils.getStringId(mContext, "server_client_id"));
        }

        Log.d(TAG, "init google client id:" + mServerClientId);

        // Only an ID ending in .apps.googleusercontent.com builds a client; otherwise the user
        // sees a toast, nothing is launched and the callback is not called.
        if (validateServerClientID()) {
            // [START configure_signin]
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mServerClientId)
                    .requestEmail()
                    .build();
            // [END configure_signin]

            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        }

        // Stored before launching so that handleSignInResult, reached later through
        // onActivityResult, reports to this callback.
        mCallback = callback;

        if (mGoogleSignInClient != null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mContext.startActivityForResult(signInIntent, RC_GET_TOKEN);
        }
    }

    /**
     * mGoogleSignInClient is set only by signIn; before signIn has built a client the callback gets
     * onFail. The listener is bound to mContext.
     */
    public void silentSignIn(Callback callback){
        this.mCallback = callback;
        if (mGoogleSignInClient == null) {
            mCallback.onFail(-1, "no Google sign-in client");
            return;
        }
        mGoogleSignInClient
                .silentSignIn()
                .addOnCompleteListener(
                        mContext,new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                handleSignInResult(task);
                            }
                        });
    }

    public void signOut(Callback callback) {
        this.mCallback = callback;
        // After an automatic login neither init nor signIn ran in this run: the client is then built
        // from the game's activity that CylavioSDK.init was given.
        Activity activity = mContext != null ? mContext : CylavioSDK.getInstance().getActivity();
        // Reuses the signIn client when one exists, otherwise builds one with default options, so
        // no server client ID is needed to sign out.
        GoogleSignInClient client = mGoogleSignInClient != null ? mGoogleSignInClient
                : GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN);
        client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG, "logout google");
            }
        });
        // Success is reported at once with a null account, without waiting for the sign-out task,
        // whose completion only logs.
        mCallback.onSuccess(null);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed task, so one call both unwraps the
            // account and sends failure to onFail with code -1.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mCallback.onSuccess(account);
        } catch (ApiException e) {
            Log.w(TAG, "handleSignInResult:error", e);
            mCallback.onFail(-1, e.getMessage());
        }
    }

    private boolean validateServerClientID() {
        String serverClientId = mServerClientId.trim();
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            Log.w(TAG, message);
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 提供给Activity调用
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity may forward every result here.
        switch (requestCode) {
            case RC_GET_TOKEN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
            default:
        }
    }

    /**
     * onSuccess gets null after signOut; onFail always gets -1 with the exception message or a
     * fixed text.
     */
    public interface Callback {
        void onSuccess(GoogleSignInAccount account);

        void onFail(int errCode, String errMsg);
    }
}
