/*
 * Builder gathers texts and listeners, and create() inflates the notice layout into a new dialog
 * with the window title bar turned off. Each button is then bound or hidden by bindButton. Texts
 * given as resource ids are resolved through the builder's context as soon as they are set. The
 * returned dialog is not shown; the caller must call show().
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Question dialog with a title, a message and up to two buttons, built through Builder. A button
 * without a listener is not shown; the listeners dismiss the dialog themselves.
 */
public class CustomNoticeDialog extends Dialog {

    public CustomNoticeDialog(Context context) {
        super(context);
    }

    /**
     * Every setter returns the builder for chaining. The values are only read by create(), so all
     * of them must be set before it is called.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Uses getText, so styling and link spans in the resource are kept, which the message
         * view's link handling relies on.
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        /**
         * The text and the listener belong together. The text alone is never shown, because
         * bindButton hides any button whose listener is null.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        public CustomNoticeDialog create() {
            final CustomNoticeDialog dialog = new CustomNoticeDialog(context);
            // Must come before setContentView, since Android rejects a window feature request once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the layout parameters of the root in the XML are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
            ((TextView) layout.findViewById(R.id.notice_title)).setText(title);
            TextView messageView = layout.findViewById(R.id.notice_message);
            messageView.setText(message);
            // The privacy notice carries clickable links.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            bindButton(dialog, (Button) layout.findViewById(R.id.notice_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.notice_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A tap calls the listener with this dialog and with which (BUTTON_POSITIVE or
         * BUTTON_NEGATIVE), so one listener can serve both buttons by checking which.
         */
        private void bindButton(final Dialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
