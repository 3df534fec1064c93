package com.cylavio.sdk;

import android.app.Application;

import androidx.multidex.MultiDex;

public class CylavioApplication extends Application {

    private static final String TAG = "CylavioApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
    }

}
