/*
 * Binder interface with a single click callback, onAdClicked, which may throw RemoteException.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdClickListener extends IInterface {
    void onAdClicked() throws RemoteException;
}
