/*
 * Binder interface with one argument-free event callback, onEvent, which may throw
 * RemoteException.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdCallback extends IInterface {
    public void onEvent() throws RemoteException;
}
