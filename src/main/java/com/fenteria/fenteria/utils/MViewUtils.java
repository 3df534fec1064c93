/*
 * Null-tolerant view setters plus a click debouncer that shares one timestamp across all callers.
 */
package com.fenteria.fenteria.utils;

import android.view.View;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;

public class MViewUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starts at 0, so the first click is never fast.
     */
    private static long lastClickTime;

    /** True for a click within 500 ms of the one before. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        // Updated even for fast clicks: with clicks at 1000, 1300 and 1600 ms, both later clicks
        // count as fast.
        lastClickTime = now;
        return fast;
    }

    public static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    public static void setTextColorRes(TextView view, int colorRes) {
        // The colour is resolved through the application context's resources, not the view's own
        // context.
        if (view != null) view.setTextColor(MyApp.getAppContext().getResources().getColor(colorRes));
    }

    public static void setVisibi(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public static void setVisibiVISIBLE(View view) {
        setVisibi(view, View.VISIBLE);
    }

    public static void setVisibiINVISIBLE(View view) {
        setVisibi(view, View.INVISIBLE);
    }
}
