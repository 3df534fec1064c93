package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;

/**
 * The host activity's events for the plug-in: results of the Facebook and Google screens started
 * over the game go back to their helpers.
 */
public class SPluginWrapper {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FaceBookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }
}
