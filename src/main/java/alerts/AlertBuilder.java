/*
 * Collects title, message, button text and callback through chained setters that return this, and
 * show passes them to a new MessageDialog. Unset fields stay null and are handed over as they are,
 * and each show call builds a fresh dialog.
 */
package alerts;

import android.content.Context;

import callbacks.DialogCallback;
import dialogs.MessageDialog;

/**
 * A one-button MessageDialog built step by step; show() opens it.
 */
public class AlertBuilder {
    private final Context context;
    private String title;
    private String message;
    private String buttonText;
    private DialogCallback callback;

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertBuilder setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public AlertBuilder setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        // Only the first button receives text and callback; the other four arguments are null.
        new MessageDialog(context, title, message).setButtons(buttonText, callback, null, null, null, null);
    }
}
