/*
 * Sending side of the ad listener. Each callback builds a request parcel, adds any argument, and
 * passes it to transactWithoutResult with a fixed code. The codes mirror AdListenerStub.D9: 1
 * loaded, 2 failed with an int, 3 loaded notice, 4 swipe click, 5 click notice, 6 closed, 7
 * opened, 8 impression with an AdResponseParcel, 9 muted. Changing a code here needs the same
 * change there.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Gb;

import binder.RemoteProxy;

public final class AdListenerProxy extends RemoteProxy implements AdListener {
    /**
     * Package-private and the class is final, so only code in app.velmeto can create one around a
     * binder.
     */
    AdListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdImpression(AdResponseParcel response) throws RemoteException {
        Parcel data = newRequestParcel();
        // Code 8 carries this response. AdListenerStub's case 8 decodes it with
        // AdResponseParcel.CREATOR, so both sides must agree on the type.
        Gb.d(data, response);
        transactWithoutResult(8, data);
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) throws RemoteException {
        Parcel data = newRequestParcel();
        // AdListenerStub's case 2 reads this back with readInt before calling onAdFailedToLoad.
        data.writeInt(errorCode);
        transactWithoutResult(2, data);
    }

    @Override
    public final void onAdClosed() throws RemoteException {
        transactWithoutResult(6, newRequestParcel());
    }

    @Override
    public final void onAdOpened() throws RemoteException {
        transactWithoutResult(7, newRequestParcel());
    }

    @Override
    public final void onAdLoadedNotify() throws RemoteException {
        // The stub in this package accepts code 3 as handled without calling any method.
        transactWithoutResult(3, newRequestParcel());
    }

    @Override
    public final void onAdLoaded() throws RemoteException {
        transactWithoutResult(1, newRequestParcel());
    }

    @Override
    public final void onAdSwipeGestureClicked() throws RemoteException {
        transactWithoutResult(4, newRequestParcel());
    }

    @Override
    public final void onAdClickedNotify() throws RemoteException {
        transactWithoutResult(5, newRequestParcel());
    }

    @Override
    public final void onAdMuted() throws RemoteException {
        transactWithoutResult(9, newRequestParcel());
    }
}
