/*
 * Receiving side of the ad listener. D9 maps each transaction code 1 to 9 to one abstract
 * AdListener method, first reading the argument that codes 2 and 8 carry. A handled code ends with
 * a no-exception reply and returns true. Any other code returns false before the reply is written.
 */
package app.velmeto;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Fb;
import com.google.android.gms.internal.ads.Gb;

public abstract class AdListenerStub extends Fb implements AdListener {
    public AdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    protected final boolean D9(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                onAdLoaded();
                break;
            case 2: {
                // Read before the callback so the parcel is consumed in the order AdListenerProxy
                // wrote it.
                int errorCode = parcel.readInt();
                Gb.c(parcel);
                onAdFailedToLoad(errorCode);
                break;
            }
            // Code 3 returns true and writes the normal reply, but no AdListener method is called.
            case 3:
                break;
            case 4:
                onAdSwipeGestureClicked();
                break;
            case 5:
                onAdClickedNotify();
                break;
            case 6:
                onAdClosed();
                break;
            case 7:
                onAdOpened();
                break;
            case 8: {
                AdResponseParcel response = (AdResponseParcel) Gb.a(parcel, AdResponseParcel.CREATOR);
                Gb.c(parcel);
                onAdImpression(response);
                break;
            }
            case 9:
                onAdMuted();
                break;
            // Unknown codes leave the reply empty and return false.
            default:
                return false;
        }
        // Only reached when the callback returns normally. An exception thrown by a callback skips
        // both this write and the return.
        reply.writeNoException();
        return true;
    }
}
