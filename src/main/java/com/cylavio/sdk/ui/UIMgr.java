package com.cylavio.sdk.ui;

import android.app.Activity;

import com.cylavio.sdk.CylavioSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open screens. The game's own activity (the one CylavioSDK.init was given) is not
 * one of them: it stays when the SDK's screens close.
 */
public class UIMgr {
    private static UIMgr instance;
    private final List<Activity> activities = new ArrayList<>();

    public static UIMgr getInstance() {
        if (instance == null) {
            instance = new UIMgr();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The SDK's top screen that is not finishing, else the game's activity.
     */
    public Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return CylavioSDK.getInstance().getActivity();
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * The player refused the privacy terms: the SDK's screens and the game close.
     */
    public void Exit() {
        finishAllActivity();
        Activity game = CylavioSDK.getInstance().getActivity();
        if (game != null) {
            game.finish();
        }
    }
}
