/*
 * Stands in for a game's activity that hosts the Cylavio SDK. It shows a placeholder view, sets
 * the SDK config and calls init with a listener that records and prints every callback. Only the
 * init-success callback does more: it opens the privacy screen, so that screen can appear only
 * after init has succeeded. A test reads callbacks to learn which results the SDK delivered and in
 * what order.
 */
package com.cylavio.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.config.CylavioConfig;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.listener.CylavioListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cylavio SDK's example host: an activity that does the game's part and no more. It sets the
 * config, calls init with a listener that prints each callback, then shows the privacy screen.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Callback names in arrival order. Only report adds to it, and it is public so a test can wait
     * on it and print it.
     */
    public final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("游戏画面（示例）");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(24, 60, 40));
        setContentView(game);

        // The config is set before init because Api's request converter reads the appId from
        // getSdkConfig() when each request body is written.
        CylavioSDK.getInstance().setSdkConfig(CylavioConfig.newBuilder().setAppId("example-app").builder());
        CylavioSDK.getInstance().init(this, new CylavioListener() {
            public void onInitSuccess() {
                report("onInitSuccess");
                // The privacy screen opens from inside the success callback, so a failed init
                // never shows it.
                CylavioSDK.getInstance().showPrivace();
            }
            public void onInitFail() { report("onInitFail"); }
            public void onLoginSuccess(User user) { report("onLoginSuccess " + user.account); }
            public void onLoginFail() { report("onLoginFail"); }
            public void onLogoutSuccess() { report("onLogoutSuccess"); }
            public void onLogoutFail() { report("onLogoutFail"); }
            public void onPaySuccess() { report("onPaySuccess"); }
            public void onPayFail() { report("onPayFail"); }
            public void onDelAccountSuccess() { report("onDelAccountSuccess"); }
            public void onDelAccoutFail() { report("onDelAccoutFail"); }
        });
    }

    /**
     * Adds the name to callbacks, then echoes it to standard output with the [example] prefix that
     * the test output is read by.
     */
    private void report(String callback) {
        callbacks.add(callback);
        System.out.println("[example] callback: " + callback);
    }
}
