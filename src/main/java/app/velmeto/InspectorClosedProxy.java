/*
 * Sending side of the inspector-closed listener. onInspectorClosed adds the response to a request
 * parcel and sends it as code 1, the only code InspectorClosedStub.D9 accepts.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Gb;

import binder.RemoteProxy;

public final class InspectorClosedProxy extends RemoteProxy implements AdInspectorClosedListener {
    InspectorClosedProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void onInspectorClosed(AdResponseParcel response) throws RemoteException {
        Parcel data = newRequestParcel();
        Gb.d(data, response);
        transactWithoutResult(1, data);
    }
}
