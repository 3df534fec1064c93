/*
 * STAND-IN for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not a served
 * package: a plain view with the calls the game's activity makes. It shows a placeholder in place of
 * the game, and UnitySendMessage prints what the game's object would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(24, 60, 40));
        TextView placeholder = new TextView(context);
        placeholder.setText("Unity game (stand-in)");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(20);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addPhoneCallListener();
    }

    /** The real player pauses the game during calls; the stand-in only logs. */
    protected void addPhoneCallListener() {
        Log.d(TAG, "addPhoneCallListener");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[UnitySendMessage] " + gameObject + "." + method + " " + message);
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    /** The stand-in game handles no input. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
