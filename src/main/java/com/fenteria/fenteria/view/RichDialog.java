/*
 * A two-button message dialog. Its Builder collects the title, message, alignment, cancelability,
 * and button texts with listeners, and create inflates dialog_rich and applies them. The title
 * hides when it is null or empty, and each button hides when its text is null. A tapped button
 * calls its listener with the dialog and the matching DialogInterface button constant, but does
 * not dismiss the dialog.
 */
package com.fenteria.fenteria.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.MStringUtils;

/**
 * A message dialog with two buttons, built with its Builder.
 */
public class RichDialog extends Dialog {

    public RichDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String message;
        private boolean conLeft;
        /**
         * Back and outside touches can dismiss the dialog unless this is set to false.
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context, String title, String message) {
            this.context = context;
            this.title = title;
            this.message = message;
        }

        /** Aligns the message to the left in place of the centre. */
        public Builder isConLeft(boolean conLeft) {
            this.conLeft = conLeft;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public RichDialog create() {
            // Each call builds a new dialog, so one builder can make several.
            RichDialog dialog = new RichDialog(context);
            // A window feature must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rich);
            dialog.setCancelable(cancelable);
            TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
            titleView.setText(title);
            // The title hides on an empty string, but a button hides only on null, so "" as button
            // text shows an empty button.
            titleView.setVisibility(MStringUtils.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);
            TextView messageView = dialog.findViewById(R.id.tv_dialog_message);
            messageView.setText(message);
            messageView.setGravity(conLeft ? Gravity.START : Gravity.CENTER);
            bind(dialog, R.id.btn_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.btn_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(RichDialog dialog, int id, String text, DialogInterface.OnClickListener listener, int which) {
            TextView button = dialog.findViewById(id);
            button.setText(text);
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            // A null listener makes the button do nothing when tapped.
            button.setOnClickListener(v -> {
                if (listener != null) listener.onClick(dialog, which);
            });
        }
    }
}
