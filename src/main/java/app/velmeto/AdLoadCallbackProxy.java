package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.Eb;
import com.google.android.gms.internal.ads.Gb;

/**
 * Load-callback proxy. Code 1 means load started and carries no data; code 2 carries the result
 * response. Both must match AdLoadCallbackStub.
 */
public final class AdLoadCallbackProxy extends Eb implements AdLoadCallback {
    AdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    public final void onAdLoadResult(AdResponseParcel adResponseParcel) {
        Parcel data = a();
        Gb.d(data, adResponseParcel);
        f1(2, data);
    }

    @Override
    public final void onAdLoadStarted() {
        f1(1, a());
    }
}
