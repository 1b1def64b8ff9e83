/*
 * Sending side of the ad load callback. onAdLoadStarted sends code 1 with an empty request parcel.
 * onAdLoadResult sends code 2 with the response added. These match the two cases
 * AdLoadCallbackStub.D9 handles.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Gb;

import binder.RemoteProxy;

public final class AdLoadCallbackProxy extends RemoteProxy implements AdLoadCallback {
    AdLoadCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    public final void onAdLoadResult(AdResponseParcel adResponseParcel) throws RemoteException {
        Parcel data = newRequestParcel();
        Gb.d(data, adResponseParcel);
        // Code 2 must stay paired with the stub's branch that decodes an AdResponseParcel before
        // calling onAdLoadResult.
        transactWithoutResult(2, data);
    }

    @Override
    public final void onAdLoadStarted() throws RemoteException {
        transactWithoutResult(1, newRequestParcel());
    }
}
