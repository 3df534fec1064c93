/*
 * Gives channel plug-ins one empty method per host-activity event, so a subclass overrides only
 * the events it needs. TpSdkTools passes each of its event calls on to every adapter registered
 * through addActivityCallbacks.
 */
package com.belsatec.tpsdktools.impl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host activity's events for a channel plug-in; each does nothing unless overridden.
 */
public class ActivityCallBackAdapter {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Every registered adapter receives every activity result, so an override should check
     * requestCode and ignore codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
