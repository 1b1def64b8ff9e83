/*
 * Receiving side of the click listener. D9 handles only transaction code 1: it calls onAdClicked
 * and then writes a no-exception reply. Any other code returns false and leaves the reply
 * untouched.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Fb;

public abstract class AdClickListenerStub extends Fb implements AdClickListener {
    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        onAdClicked();
        reply.writeNoException();
        return true;
    }
}
