package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.Eb;

/**
 * Binder proxy for mute reasons. Transaction codes 1 and 2 must match those in MuteReasonStub.
 */
public final class MuteReasonProxy extends Eb implements MuteReasonInterface {
    MuteReasonProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    @Override
    public final String getFirstReason() {
        Parcel reply = e1(1, a());
        String readString = reply.readString();
        // The string must be read before the reply parcel is recycled.
        reply.recycle();
        return readString;
    }

    @Override
    public final String getSecondReason() {
        Parcel reply = e1(2, a());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
