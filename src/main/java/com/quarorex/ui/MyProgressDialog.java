/*
 * Indeterminate spinner dialog with static helpers that create, configure and show it in one call,
 * returning it so the caller can dismiss it later.
 */
package com.quarorex.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while the app waits for the server or a background job.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
        // Indeterminate by default.
        return show(context, title, message, true);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Overrides the constructor's setting, so passing false gives a determinate progress bar.
        dialog.setIndeterminate(indeterminate);
        dialog.show();
        return dialog;
    }
}
