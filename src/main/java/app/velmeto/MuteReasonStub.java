/*
 * Receiving side of the mute reason interface, plus an asInterface helper. D9 answers code 1 with
 * getFirstReason and code 2 with getSecondReason, replying with a no-exception marker followed by
 * the string. MuteReasonProxy reads that string back. Any other code returns false.
 */
package app.velmeto;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Fb;

public abstract class MuteReasonStub extends Fb implements MuteReasonInterface {
    public MuteReasonStub() {
        super("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    /**
     * A null binder gives null. A local MuteReasonInterface found under the descriptor is returned
     * as is. Otherwise the binder is wrapped in a MuteReasonProxy.
     */
    public static MuteReasonInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
        if (localInterface instanceof MuteReasonInterface) {
            return (MuteReasonInterface) localInterface;
        }
        return new MuteReasonProxy(binder);
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        String reason;
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            reason = getSecondReason();
        } else {
            reason = getFirstReason();
        }
        // The exception marker goes before the string, and both are written only after the reason
        // method returns normally.
        reply.writeNoException();
        reply.writeString(reason);
        return true;
    }
}
