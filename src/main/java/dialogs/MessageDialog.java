/*
 * Holds a title and message and builds an AlertDialog from them when setButtons is called, with
 * each button wrapping its own DialogCallback. The object keeps no reference to the dialog it
 * shows, so each call to setButtons shows a new dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import callbacks.DialogCallback;
import com.jaldafen.radiofm.Shared;

/**
 * A title, a message and up to three buttons. The dialog needs an activity window, so a
 * non-activity context is replaced by Shared.currentActivity.
 */
public class MessageDialog {
    private final Context context;
    private final String title;
    private final String message;

    public MessageDialog(Context context, String title, String message) {
        // An application or service context cannot host a dialog window, so the current activity
        // is used instead.
        this.context = context instanceof Activity ? context : Shared.currentActivity;
        this.title = title;
        this.message = message;
    }

    /**
     * Shows the dialog at once: the first button is the positive one, the second the neutral one
     * and the third the negative one. A null label leaves its button out, a null callback only
     * closes the dialog.
     */
    public void setButtons(String positive, DialogCallback positiveCallback,
                           String neutral, DialogCallback neutralCallback,
                           String negative, DialogCallback negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, listener(positiveCallback));
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, listener(neutralCallback));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener(negativeCallback));
        }
        // show builds the dialog and displays it, so the three buttons must all be given in this
        // one call.
        builder.show();
    }

    /**
     * Each button gets its own listener instance, which is why the which argument is never read.
     */
    private static DialogInterface.OnClickListener listener(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        };
    }
}
