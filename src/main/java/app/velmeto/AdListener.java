/*
 * Nine ad events, two of them carrying data: onAdFailedToLoad an int error code and onAdImpression
 * an AdResponseParcel. Every call may throw RemoteException because it crosses a binder.
 */
package app.velmeto;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback interface for the events of one ad, sent by AdListenerProxy and dispatched by
 * AdListenerStub.
 */
public interface AdListener extends IInterface {
    void onAdLoaded() throws RemoteException;

    void onAdFailedToLoad(int errorCode) throws RemoteException;

    void onAdLoadedNotify() throws RemoteException;

    void onAdSwipeGestureClicked() throws RemoteException;

    void onAdClickedNotify() throws RemoteException;

    void onAdClosed() throws RemoteException;

    void onAdOpened() throws RemoteException;

    void onAdImpression(AdResponseParcel response) throws RemoteException;

    void onAdMuted() throws RemoteException;
}
