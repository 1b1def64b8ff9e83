/*
 * Binder interface whose single callback receives the AdResponseParcel when the inspector is
 * closed.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdInspectorClosedListener extends IInterface {
    void onInspectorClosed(AdResponseParcel response) throws RemoteException;
}
