package app.velmeto;

import android.os.IInterface;

/**
 * Binder callback with no arguments, fired when ad metadata changes.
 */
public interface MetadataChangedListener extends IInterface {
    void onMetadataChanged();
}
