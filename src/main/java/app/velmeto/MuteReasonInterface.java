/*
 * Binder interface with two calls, each of which returns a reason string.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

public interface MuteReasonInterface extends IInterface {
    String getFirstReason() throws RemoteException;

    String getSecondReason() throws RemoteException;
}
