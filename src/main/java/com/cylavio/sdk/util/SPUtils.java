/*
 * Reads and writes single string and int values, or removes a key, in one private preferences
 * file; each call opens that file again through the context.
 */
package com.cylavio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylavio.sdk.constant.Constants;

/**
 * The SDK's preferences, in the file Constants.NAME_SPASE.
 */
public class SPUtils {

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(Constants.NAME_SPASE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply changes the values in memory at once and writes the file in the background, so a
        // read right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
