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
     * A null binder gives null. A local binder yields its own object, and any other binder is
     * wrapped in MuteReasonProxy.
     */
    public static MuteReasonInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
        if (queryLocalInterface instanceof MuteReasonInterface) {
            return (MuteReasonInterface) queryLocalInterface;
        }
        return new MuteReasonProxy(iBinder);
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        String secondReason;
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            secondReason = getSecondReason();
        } else {
            secondReason = getFirstReason();
        }
        reply.writeNoException();
        reply.writeString(secondReason);
        return true;
    }
}
