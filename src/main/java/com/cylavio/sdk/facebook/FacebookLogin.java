/*
 * Drives Facebook login through the Facebook SDK. init stores the Activity, and signIn or
 * silentSignIn registers a result handler and starts a read-permission login. The host must pass
 * activity results into onActivityResult so the callback manager can deliver them. On success, a
 * Graph "me" request fetches the profile asynchronously and the Callback receives open id, email,
 * name and access token. A cancel, an error or missing fields go to onFail with code -1.
 */
package com.cylavio.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    /**
     * Lazily created on the first getInstance call, without locking.
     */
    private static FacebookLogin mInstance;
    /**
     * Created only by the first signIn; until then onActivityResult ignores results.
     */
    private CallbackManager mCallbackManager;
    private static String TAG = "FacebookLogin";
    /**
     * Read permissions requested at every login call.
     */
    private List<String> permissions = Arrays.asList("email", "public_profile");

    /**
     * Activity passed to the login call; init must run before any sign-in.
     */
    private Activity mContext;

    private FacebookLogin() {

    }

    public static FacebookLogin getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookLogin();
        }
        return mInstance;
    }

    public void init(Activity context) {
        mContext = context;
    }

    public void signIn(final Callback callback) {
        // Only the first call creates the manager and registers this handler, so every later login
        // result still goes to the callback passed on that first call.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            // The login result gives only a token, so the profile is fetched with
                            // it; onCompleted runs later, after signIn has returned.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            Log.d(TAG, "object:" + object.toString());
                                            try {
                                                // Email defaults to empty when the profile has none,
                                                // so login still succeeds; id and name are required,
                                                // and a missing one lands in the catch.
                                                String email = "";
                                                if (object.has("email")) {
                                                    email = object.getString("email");
                                                }
                                                callback.onSuccess(object.getString("id"), email, object.getString("name"), loginResult.getAccessToken().getToken());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                callback.onFail(-1, "get email error");
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Limits the Graph reply to the three fields read above.
                            parameters.putString("fields", "id,email,name");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.e(TAG, "facebook lonCancel");
                            callback.onFail(-1, "user cancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e(TAG, "facebook login error:" + exception.getMessage());
                            callback.onFail(-1, exception.getMessage());
                        }
                    });
        }
        // Runs on every call, whether or not the handler was just registered.
        LoginManager.getInstance().logInWithReadPermissions(mContext, permissions);
    }

    /**
     * Unlike signIn, registers a fresh handler on every call against the current manager. It reads
     * email with getString, so a profile without email ends in onFail.
     */
    public void silentSignIn(final Callback callback) {
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.d(TAG, "object:" + object.toString());
                                        try {
                                            callback.onSuccess(object.getString("id"), object.getString("email"), object.getString("name"), loginResult.getAccessToken().getToken());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.onFail(-1, "get email error");
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,email,hometown");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        callback.onFail(-1, "user cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.onFail(-1, exception.getMessage());
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(mContext, permissions);
    }

    /**
     * Logs out and reports success synchronously with every argument null.
     */
    public void signOut(Callback callback) {
        LoginManager.getInstance().logOut();
        callback.onSuccess(null, null, null, null);
    }


    /**
     * Must be called from the host Activity's onActivityResult, or login results never reach the
     * registered handler; ignored before the first signIn.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Result callback for all three flows; every failure in this class uses error code -1.
     */
    public interface Callback {
        void onSuccess(String openId, String email, String name, String token);

        void onFail(int errorCode, String msg);
    }
}
