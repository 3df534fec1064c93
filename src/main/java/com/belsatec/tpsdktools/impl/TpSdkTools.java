/*
 * Routes a Unity game's calls to channel plug-ins and sends the plug-ins' results back to the
 * game. init must run before any game call. It loads the channel config, then builds the user, pay
 * and game-data plug-ins by reflection from the class names in that config, each given the
 * activity and the platform tag. The game's calls delegate one-to-one to those plug-ins. onResult
 * serialises a ResultData and sends it through UnitySendMessage to the object named by
 * setUnityGameObjectName. Activity events go to every registered adapter in the order the adapters
 * were added.
 */
package com.belsatec.tpsdktools.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belsatec.tpsdktools.interfaces.IGameData;
import com.belsatec.tpsdktools.interfaces.IPay;
import com.belsatec.tpsdktools.interfaces.IUser;
import com.belsatec.tpsdktools.utils.SdkConfig;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel layer between the Unity game and one channel SDK. init builds the channel's plug-ins
 * named in the channel config; the game's calls go to them, their results go back to the game's
 * object through UnitySendMessage, and the activity's events go to the callbacks plug-ins add.
 */
public class TpSdkTools {
    /** The method of the game's object that receives each result as JSON. */
    public static final String RESULT_METHOD = "OnResult";

    /**
     * Created lazily by getInstance and kept for the whole process, so the plug-ins, adapters and
     * object name outlive any single activity.
     */
    private static TpSdkTools instance;
    /**
     * Duplicates are not rejected, so an adapter added twice receives each event twice.
     */
    private final List<ActivityCallBackAdapter> callbacks = new ArrayList<>();
    /**
     * Null until init, so a game call made before init throws NullPointerException.
     */
    private IUser user;
    private IPay pay;
    private IGameData gameData;
    /**
     * Null until setUnityGameObjectName is called. onResult reads it at each send, so a new name
     * applies to later results.
     */
    private String gameObjectName;

    public static TpSdkTools getInstance() {
        if (instance == null) {
            instance = new TpSdkTools();
        }
        return instance;
    }

    public void init(Activity activity) {
        // The config is loaded first because every getString below reads it. An absent key yields
        // an empty class name, which plugin then fails to load.
        SdkConfig.load(activity);
        String platform = SdkConfig.getString("platform");
        // The plug-ins are built in turn. The first one that cannot be created aborts init with
        // IllegalStateException, and the later fields keep their old values.
        user = (IUser) plugin("user", activity, platform);
        pay = (IPay) plugin("pay", activity, platform);
        gameData = (IGameData) plugin("gamedata", activity, platform);
    }

    private static Object plugin(String key, Activity activity, String platform) {
        try {
            // The class needs a public constructor taking exactly (Activity, String). A missing
            // class or constructor, an abstract class, or a constructor that throws ends up as the
            // IllegalStateException below. The caller does the cast, so a class with the wrong
            // interface fails there with ClassCastException.
            return Class.forName(SdkConfig.getString(key)).getConstructor(Activity.class, String.class).newInstance(activity, platform);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the " + key + " plug-in " + SdkConfig.getString(key), e);
        }
    }

    public void setUnityGameObjectName(String name) {
        gameObjectName = name;
    }

    /** Sends a result to the game's object. */
    public void onResult(ResultData result) {
        // For a result with code 1, platform "p" and data "x", the object's OnResult method
        // receives a JSON object with code 1, platform "p" and data "x". The data stays a string
        // even when it holds JSON.
        UnityPlayer.UnitySendMessage(gameObjectName, RESULT_METHOD, result.toJsonString());
    }

    public void addActivityCallbacks(ActivityCallBackAdapter callback) {
        callbacks.add(callback);
    }

    // the game's calls

    public void login() {
        user.login();
    }

    public void logout() {
        user.logout();
    }

    public void exit() {
        user.exit();
    }

    public void switchAccount() {
        user.switchAccount();
    }

    /**
     * The only game call that returns a value, and it takes that value straight from the user
     * plug-in.
     */
    public String channelType() {
        return user.channelType();
    }

    /**
     * params goes through unchanged, so the pay plug-in must deal with any unset fields.
     */
    public void pay(PayParams params) {
        pay.pay(params);
    }

    public void submitGameData(GameData data) {
        gameData.submitGameData(data);
    }

    // the activity's events

    public void onCreate(Bundle savedInstanceState) {
        // Loops over a copy, so an adapter that registers another adapter during an event causes
        // no ConcurrentModificationException. The new adapter starts with the next event.
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onCreate(savedInstanceState);
    }

    public void onStart() {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onStart();
    }

    public void onResume() {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onResume();
    }

    public void onPause() {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onPause();
    }

    public void onStop() {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onStop();
    }

    /**
     * Passes the event to each adapter's onDestroy.
     */
    public void onDestory() {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onSaveInstanceState(outState);
    }

    /**
     * Every adapter gets every permission result, whichever adapter made the request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Like the permission results, each activity result goes to all adapters, and each adapter
        // filters by requestCode.
        for (ActivityCallBackAdapter callback : new ArrayList<>(callbacks)) callback.onActivityResult(requestCode, resultCode, data);
    }

    /** Key events are seen by the plug-ins but not consumed. */
    public void onKeyDown(int keyCode, KeyEvent event) {
    }
}
