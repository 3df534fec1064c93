/*
 * A loading dialog made only through create, which inflates dialog_rich_new without a title bar.
 * Touches outside never cancel it; back cancels it only when cancelable is true, and then the
 * given listener runs.
 */
package com.fenteria.fenteria.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.fenteria.fenteria.R;

/**
 * The SDK's loading dialog.
 */
public class RichNewDialog extends Dialog {

    private RichNewDialog(Context context) {
        super(context);
    }

    public static RichNewDialog create(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        RichNewDialog dialog = new RichNewDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rich_new);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
