/*
 * A ProgressDialog whose negative button forwards its tap to a MyOnClickListener. After the
 * listener returns, the framework dismisses the dialog as it does for any AlertDialog button.
 */
package com.tortetec.LuckyCam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog of the downloads, with a cancel button that hands the tap to the caller.
 */
public class CommonDialog extends ProgressDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Adds the cancel button; must be called before show().
     */
    public void setOnClickCancel(final MyOnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.MyOnclick();
            }
        });
    }

    /**
     * A single-method callback for the cancel tap, run on the UI thread.
     */
    public interface MyOnClickListener {
        void MyOnclick();
    }
}
