/*
 * Receiving side of the ad load callback. Code 1 calls onAdLoadStarted. Code 2 first decodes an
 * AdResponseParcel from the parcel, then calls onAdLoadResult with it. Both write a no-exception
 * reply and return true. Any other code returns false without touching the reply.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Fb;
import com.google.android.gms.internal.ads.Gb;

public abstract class AdLoadCallbackStub extends Fb implements AdLoadCallback {
    public AdLoadCallbackStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            AdResponseParcel response = (AdResponseParcel) Gb.a(parcel, AdResponseParcel.CREATOR);
            Gb.c(parcel);
            onAdLoadResult(response);
        } else {
            onAdLoadStarted();
        }
        // Shared by both branches and skipped when the callback throws.
        reply.writeNoException();
        return true;
    }
}
