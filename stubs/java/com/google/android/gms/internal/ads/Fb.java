// Stand-in for the Google Mobile Ads SDK's binder stub base (obfuscated name Fb), which is not served.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A local binder for one interface: checks the caller's interface token, then hands the call to D9. */
public class Fb extends Binder implements IInterface {
    public Fb(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return D9(code, data, reply, flags);
    }

    /** Dispatches one call by its code; false when the code is not known. */
    protected boolean D9(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
