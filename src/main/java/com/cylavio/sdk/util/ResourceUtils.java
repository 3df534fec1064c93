/*
 * Turns resource names into ids at run time by searching the app's own package, with one method
 * per resource type, and reads a string by name through the same lookup.
 */
package com.cylavio.sdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package, so the library needs no R of its own.
 */
public class ResourceUtils {

    private static int getIdByName(Context context, String type, String name) {
        // getIdentifier answers 0 when no resource of that name and type exists, so every getter
        // here can return 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static String getString(Context context, String name) {
        // A name with no matching string gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }
}
