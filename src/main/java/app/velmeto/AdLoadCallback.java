/*
 * Two binder calls, one when a load starts and one carrying the AdResponseParcel result; either
 * may throw RemoteException.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told when a load starts and what it resulted in.
 */
public interface AdLoadCallback extends IInterface {
    void onAdLoadStarted() throws RemoteException;

    void onAdLoadResult(AdResponseParcel response) throws RemoteException;
}
