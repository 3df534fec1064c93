/*
 * A Unity player view. On Android 12 (API level 31) and newer it skips the base class's phone-call
 * listener registration; older versions still run it.
 */
package com.belsatec.poc.alpha;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {
    public MyUnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void addPhoneCallListener() {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
       super.addPhoneCallListener();
    }
}
