/*
 * Runs at process start to prepare the Facebook SDK, then tracks every created activity until it
 * is destroyed, so getTopActivity can find the newest live one. The static instance set in
 * onCreate backs getAppContext and getStr: before onCreate, getAppContext returns null and getStr
 * throws. The startMyAppAct methods open screens from the application context and pass them JSON
 * under EXTRA_JSON and EXTRA_SHARE_JSON, which the activities read back.
 */
package com.fenteria.fenteria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cylavio.sdk.CylavioApplication;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's Application. It keeps the open activities, so dialogs show over the top one, opens the
 * SDK's screens, and sets up the Facebook SDK before the event logger and login use it.
 */
public class MyApp extends CylavioApplication {
    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_SHARE_JSON = "shareJson";

    private static MyApp instance;
    /**
     * Kept in creation order with the newest last, which getTopActivity relies on when it walks
     * backwards.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static MyApp getAppContext() {
        return instance;
    }

    public static String getStr(int id) {
        return instance.getString(id);
    }

    /** The newest open activity that is not finishing, or null. */
    public Activity getTopActivity() {
        // Example: with [A, B, C] where C is finishing, B is returned; if all three are finishing,
        // null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        return null;
    }

    public void startMyAppAct(Class<?> cls) {
        // The application is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from it.
        startActivity(new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void startMyAppAct(Class<?> cls, String json) {
        startActivity(new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_JSON, json));
    }

    /**
     * FacebookIntegratedActivity reads json as its activities list and shareJson as its share
     * parameters.
     */
    public void startMyAppActShare(Class<?> cls, String json, String shareJson) {
        startActivity(new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_JSON, json).putExtra(EXTRA_SHARE_JSON, shareJson));
    }
}
