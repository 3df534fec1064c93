/*
 * Hosts a Unity player as the whole screen of a title-less activity and relays lifecycle, memory,
 * configuration and input callbacks to it. Most lifecycle, intent, save-state, activity-result and
 * permission callbacks also go to the TpSdkTools singleton, which receives this activity in
 * onCreate. Input events reach the player through injectEvent, whose return value becomes the
 * handler's result.
 */
package com.belsatec.poc.alpha;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.belsatec.tpsdktools.impl.TpSdkTools;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

    /**
     * Null until onCreate assigns it; every later callback here uses it without a null check.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The subclass is used so that the phone-call listener is skipped on Android 12 and newer.
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // TpSdkTools receives the activity through init before its onCreate hook gets the saved
        // state.
        TpSdkTools.getInstance().init(this);
        TpSdkTools.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls return it instead of the intent that
        // launched the activity.
        setIntent(intent);
        TpSdkTools.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        TpSdkTools.getInstance().onDestory();
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // On pause, the SDK hook and the framework run before the player pauses; onResume uses the
        // same order before the player resumes.
        TpSdkTools.getInstance().onPause();
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        TpSdkTools.getInstance().onResume();
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TpSdkTools.getInstance().onStart();
        mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TpSdkTools.getInstance().onStop();
        mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level counts as low memory for the player; other trim levels
        // go to the framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TpSdkTools.getInstance().onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // ACTION_MULTIPLE key events go straight to the player
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases skip the framework's default handling and go only to the player.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // TpSdkTools sees every key press first, but its result is ignored; the player's result
        // decides whether the event is consumed.
        TpSdkTools.getInstance().onKeyDown(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TpSdkTools.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TpSdkTools.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TpSdkTools.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the Unity GameObject name to TpSdkTools; the activity keeps no copy of it.
     */
    public void setUnityGameObjectName(String name) {
        TpSdkTools.getInstance().setUnityGameObjectName(name);
    }
}
