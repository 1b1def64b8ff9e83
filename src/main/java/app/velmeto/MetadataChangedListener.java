/*
 * Binder interface with one argument-free callback, fired when ad metadata changes.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

public interface MetadataChangedListener extends IInterface {
    void onMetadataChanged() throws RemoteException;
}
