/*
 * Shows one shared loading dialog that the user can't dismiss, over the current activity,
 * optionally with a message. The static show methods create the instance lazily from the activity
 * the UI manager reports as current. hideWaitDialog dismisses it and drops the reference, so the
 * next show builds a fresh one.
 */
package com.cylavio.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.util.ResourceUtils;

public class WaitDialog extends Dialog {

    private LinearLayout linearLayout;
    private TextView textView;

    /**
     * Null until the first show and again after each hide.
     */
    private static WaitDialog waitDialog;

    public static void showWaitDialog() {
        if (waitDialog == null)
            waitDialog = new WaitDialog(UIMgr.getInstance().currentActivity());
        waitDialog.show();
    }

    public static void showWaitDialog(String text) {
        if (waitDialog == null)
            waitDialog = new WaitDialog(UIMgr.getInstance().currentActivity());
        // show() runs onCreate, which binds the views setText needs
        waitDialog.show();
        waitDialog.setText(text);
    }

    public static void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Clearing the reference makes the next show bind to whichever activity is current
            // then, not the old one.
            waitDialog = null;
        }
    }

    public WaitDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "SkwUITheme"));
    }

    public void show() {
        super.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(getContext(), "skw_sdk_loading"));

        // Back presses and outside touches can't close it, so it stays until hideWaitDialog runs.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        linearLayout = findViewById(ResourceUtils.getId(getContext(), "liner_text_loading"));
        textView = findViewById(ResourceUtils.getId(getContext(), "text_loading"));
    }

    public void setText(String text) {
        // The text row is revealed only when a message is given.
        linearLayout.setVisibility(View.VISIBLE);
        textView.setText(text);
    }
}
