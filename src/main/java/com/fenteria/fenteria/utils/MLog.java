/*
 * Logs errors under a fixed tag or a given one; String.valueOf turns a null message into "null".
 */
package com.fenteria.fenteria.utils;

import android.util.Log;

public class MLog {
    private static final String TAG = "FenteRia";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
