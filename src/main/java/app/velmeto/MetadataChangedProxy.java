/*
 * Sending side of the metadata listener. onMetadataChanged sends transaction code 1 with an empty
 * request parcel and expects no result.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.RemoteException;

import binder.RemoteProxy;

public final class MetadataChangedProxy extends RemoteProxy implements MetadataChangedListener {
    MetadataChangedProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void onMetadataChanged() throws RemoteException {
        transactWithoutResult(1, newRequestParcel());
    }
}
