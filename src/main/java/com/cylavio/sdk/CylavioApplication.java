/*
 * Application subclass that installs MultiDex while attaching its base context and otherwise keeps
 * the default startup.
 */
package com.cylavio.sdk;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class CylavioApplication extends Application {

    private static final String TAG = "CylavioApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so that secondary dex files are available
        // before onCreate or any class that needs them is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
