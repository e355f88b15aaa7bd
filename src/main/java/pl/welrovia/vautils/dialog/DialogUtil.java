package pl.welrovia.vautils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * The utility class to prepare and display default dialogs in Android platform.
 */
public class DialogUtil
{
    /**
     * Prepares and displays a simple dialog, which can contain a title, message and one positive button,
     * which dismisses the dialog.
     * 
     * @param context
     *            the reference to a context instance
     * @param title
     *            the title of the dialog window
     * @param message
     *            the message shown in the dialog window
     * @param buttonText
     *            the text of the button action
     * @return a dialog object
     */
    public AlertDialog showSimpleDialog(Context context, String title, String message, String buttonText)
    {
        // The default button handler only dismisses the dialog.
        return showSimpleDialog(context, title, message, buttonText, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Prepares and displays a simple dialog, which can contain a title, message and one positive
     * button.
     * 
     * @param context
     *            the reference to a context instance
     * @param title
     *            the title of the dialog window
     * @param message
     *            the message shown in the dialog window
     * @param buttonText
     *            the text of the button action
     * @param handler
     *            handles user action on a dialog button (e.g. clicking an "OK" button)
     * @return a dialog object
     */
    public AlertDialog showSimpleDialog(Context context, String title, String message, String buttonText,
                                        OnClickListener handler)
    {
        // The context must be an Activity, or the cast fails. No dialog is shown on a finishing
        // activity.
        if (!((android.app.Activity) context).isFinishing())
        {
            // All buttons are set before show(), so each one is visible when the dialog appears.
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, handler);
            dialog.show();

            return dialog;
        }
        // Callers must handle null, which is returned when the activity is finishing.
        return null;
    }

    /**
     * Prepares and displays a simple dialog, which can contain a title, message, and two buttons:
     * positive and negative. The negative button dismisses the dialog.
     * 
     * @param context
     *            the reference to a context instance
     * @param title
     *            the title of the dialog window
     * @param message
     *            the message shown in the dialog window
     * @param positiveButtonText
     *            the text of the positive button action
     * @param negativeButtonText
     *            the text of the negative button action
     * @param confirmHandler
     *            handles positive action on a dialog button (e.g. clicking a "YES button")
     * @return a dialog object
     */
    public AlertDialog showOkCancelDialog(Context context, String title, String message, String positiveButtonText,
                                          String negativeButtonText, OnClickListener confirmHandler)
    {
        // The default negative handler only dismisses the dialog.
        return showOkCancelDialog(context, title, message, positiveButtonText, negativeButtonText,
            confirmHandler, new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            });
    }

    /**
     * Prepares and displays a simple dialog, which can contain a title, message and two buttons:
     * positive and negative.
     * 
     * @param context
     *            the reference to a context instance
     * @param title
     *            the title of the dialog window
     * @param message
     *            the message shown in the dialog window
     * @param positiveButtonText
     *            the text of the positive button action
     * @param negativeButtonText
     *            the text of the negative button action
     * @param confirmHandler
     *            handles positive action on a dialog button (e.g. clicking a "OK" button)
     * @param cancelHandler
     *            handles negative action on a dialog button (e.g. clicking a "Cancel" button)
     * @return a dialog object
     */
    public AlertDialog showOkCancelDialog(Context context, String title, String message, String positiveButtonText,
                                          String negativeButtonText, OnClickListener confirmHandler,
                                          OnClickListener cancelHandler)
    {
        // The context must be an Activity, or the cast fails. When the activity is finishing
        // nothing is shown and null is returned.
        if (!((android.app.Activity) context).isFinishing())
        {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, confirmHandler);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, cancelHandler);
            dialog.show();

            return dialog;
        }
        return null;
    }

    /**
     * Prepares and displays a simple dialog, which can contain a title, message and three
     * buttons:
     * positive, neutral and negative.
     * 
     * @param context
     *            the reference to a context instance
     * @param title
     *            the title of the dialog window
     * @param message
     *            the message shown in the dialog window
     * @param positiveButtonText
     *            the text of the positive button action
     * @param neutralButtonText
     *            the text of the neutral button action
     * @param negativeButtonText
     *            the text of the negative button action
     * @param confirmHandler
     *            handles positive action on a dialog button (e.g. clicking a "OK" button)
     * @param neutralHandler
     *            handles neutral action on a dialog button (e.g. clicking a "LATER" button)
     * @param cancelHandler
     *            handles negative action on a dialog button (e.g. clicking a "Cancel" button)
     * @return a dialog object
     */
    public AlertDialog showOkNeutralCancelDialog(Context context, String title, String message,
                                                 String positiveButtonText, String neutralButtonText,
                                                 String negativeButtonText, OnClickListener confirmHandler,
                                                 OnClickListener neutralHandler, OnClickListener cancelHandler)
    {
        // The context must be an Activity, or the cast fails. When the activity is finishing
        // nothing is shown and null is returned.
        if (!((android.app.Activity) context).isFinishing())
        {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, confirmHandler);
            // Each button slot holds one button, so the three constants give three separate
            // buttons.
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButtonText, neutralHandler);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, cancelHandler);
            dialog.show();

            return dialog;
        }
        return null;
    }
}
