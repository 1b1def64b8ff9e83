/*
 * Sending side of the mute reason interface. Each getter sends an empty request, code 1 for the
 * first reason and code 2 for the second. It reads one string from the reply parcel returned by
 * transactAndRead.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.RemoteProxy;

public final class MuteReasonProxy extends RemoteProxy implements MuteReasonInterface {
    MuteReasonProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    @Override
    public final String getFirstReason() throws RemoteException {
        Parcel reply = transactAndRead(1, newRequestParcel());
        // The string must be read before recycle, because the parcel cannot be used once it is
        // recycled.
        String reason = reply.readString();
        reply.recycle();
        return reason;
    }

    @Override
    public final String getSecondReason() throws RemoteException {
        Parcel reply = transactAndRead(2, newRequestParcel());
        String reason = reply.readString();
        reply.recycle();
        return reason;
    }
}
