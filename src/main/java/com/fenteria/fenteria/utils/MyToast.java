/*
 * Shows short app-wide toast messages through one shared static Toast, cancelling any message
 * still on screen before the next one is shown so messages do not queue up.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenteria.fenteria.MyApp;

public class MyToast extends Toast {
    /**
     * override constructor and throw new UnsupportedOperationException.
     */
    public MyToast(Context context) {
        super(context);
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Holds the toast currently on screen, or null. cancelToast resets it to null, so showMessage
     * builds a fresh toast on each call.
     */
    private static Toast toast;

    /**
     * 显示信息，信息为空时不显示
     */
    public static void showMessage(String text) {
        if (!MStringUtils.isNullOrEmpty(text)){
            try {
                // Cancelling first leaves the field null, so the null check below always passes
                // and a new toast replaces the old one.
                cancelToast();
                if (toast == null) {
                    toast = Toast.makeText(MyApp.getAppContext().getApplicationContext(),
                            text,
                            LENGTH_SHORT);
                    toast.show();
                }
            } catch (Exception e) {
            }
        }
    }
    public static void showMessageStr(int str) {
        if (!MStringUtils.isNullOrEmpty(str)){
            showMessage(MyApp.getStr(str));
        }
    }

    /**
     * 取消显示信息
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
