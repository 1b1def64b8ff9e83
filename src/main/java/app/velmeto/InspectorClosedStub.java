/*
 * Receiving side of the inspector-closed listener. Code 1 decodes an AdResponseParcel with its
 * CREATOR and passes it to onInspectorClosed. Any other code returns false without touching the
 * reply.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Fb;
import com.google.android.gms.internal.ads.Gb;

public abstract class InspectorClosedStub extends Fb implements AdInspectorClosedListener {
    public InspectorClosedStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        AdResponseParcel response = (AdResponseParcel) Gb.a(parcel, AdResponseParcel.CREATOR);
        Gb.c(parcel);
        onInspectorClosed(response);
        // Written only after onInspectorClosed returns normally.
        reply.writeNoException();
        return true;
    }
}
