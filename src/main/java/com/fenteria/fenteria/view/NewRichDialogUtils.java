/*
 * Keeps a single RichNewDialog in a static field. Each show request dismisses the previous dialog
 * and creates a new one on the given or top activity, and the dismiss methods close it and forget
 * it. Exceptions clear the field instead of propagating, and two helpers read an exception's top
 * stack frame for logging.
 */
package com.fenteria.fenteria.view;

import android.app.Activity;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.utils.MLog;

public class NewRichDialogUtils {
    /**
     * Every method here shares this field, and it keeps a reference to its activity until it is
     * dismissed or replaced.
     */
    private static RichNewDialog dialog;

    public static void setNewDialog() {
        try {
            // When there is no top activity nothing happens, and any dialog already held stays in
            // place.
            Activity activity = MyApp.getAppContext().getTopActivity();
            if (activity != null) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (dialog == null) {
                    dialog = RichNewDialog.create(activity, false, null);
                }
                // The new dialog is stored even when the activity is finishing, but it is shown
                // only when the activity is not finishing.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Unlike the no-argument form, this one shows the dialog without checking whether the activity
     * is finishing; a null activity does nothing.
     */
    public static void setNewDialog(Activity activity) {
        if (activity != null) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (dialog == null) {
                    dialog = RichNewDialog.create(activity, false, null);
                }
                dialog.show();
            } catch (Exception e) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

        }
    }

    public static int getLineNumber(Exception e) {
        StackTraceElement[] stack = e.getStackTrace();
        // An exception with no stack frames yields -1; the result can also be negative when the
        // frame has no line information.
        if (stack == null || stack.length == 0)
            return -1;
        return stack[0].getLineNumber();
    }

    public static String fun(Exception e) {
        StackTraceElement[] stack = e.getStackTrace();
        if (stack == null || stack.length == 0)
            return "";
        return stack[0].getMethodName() + "()";
    }

    /**
     * A showing dialog is dismissed. The field is cleared either way, so one that was created but
     * never shown does not keep its activity.
     */
    public static void dismissNewDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public static void dismissNewDialog(Exception ep) {
        try {
            MLog.e(getLineNumber(ep) + fun(ep));
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
