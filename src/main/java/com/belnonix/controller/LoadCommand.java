package com.belnonix.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Base of every command: the loading dialog ("slider") shown while a command runs, and the error
 * toast. Subclasses keep their own context, listener and request.
 */
public abstract class LoadCommand {

    /**
     * Shows a non-cancelable, indeterminate loading dialog with the given text. Returns null and
     * shows nothing when the context is not an Activity or the Activity is finishing, because a
     * dialog needs a live window.
     */
    protected ProgressDialog setupSlider(String message, Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return null;

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Null-safe. A dialog whose window is already gone (the Activity was destroyed) is ignored.
     */
    protected void dismissSlider(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing())
            return;

        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed
        }
    }

    /**
     * Long toast of the message, followed by the exception's message when it has one. For
     * example, "Error" and "Timeout" become "Error:\nTimeout". Does nothing without a context.
     */
    protected void showErrorMsg(String msg, Exception exc, Context context) {
        if (context == null)
            return;

        StringBuilder sb = new StringBuilder(msg);
        if (exc != null && exc.getMessage() != null && exc.getMessage().length() > 0) {
            sb.append(":\n");
            sb.append(exc.getMessage());
        }
        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
    }
}
