package callbacks;

/**
 * The action of one dialog button (MessageDialog, AlertBuilder). It runs on the UI thread after
 * the dialog has closed.
 */
public interface DialogCallback {
    void onClick();
}
