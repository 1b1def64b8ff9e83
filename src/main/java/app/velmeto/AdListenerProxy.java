package app.velmeto;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.Eb;
import com.google.android.gms.internal.ads.Gb;

/**
 * Client proxy for the ad listener. Each method sends a fixed code that must match the switch in
 * AdListenerStub: 1 loaded, 2 failed with an int, 3 loaded notify, 4 swipe click, 5 click, 6
 * closed, 7 opened, 8 impression with response, 9 muted.
 */
public final class AdListenerProxy extends Eb implements AdListener {
    AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdImpression(AdResponseParcel response) {
        Parcel data = a();
        Gb.d(data, response);
        f1(8, data);
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        Parcel data = a();
        data.writeInt(errorCode);
        f1(2, data);
    }

    @Override
    public final void onAdClosed() {
        f1(6, a());
    }

    @Override
    public final void onAdOpened() {
        f1(7, a());
    }

    @Override
    public final void onAdLoadedNotify() {
        f1(3, a());
    }

    @Override
    public final void onAdLoaded() {
        f1(1, a());
    }

    @Override
    public final void onAdSwipeGestureClicked() {
        f1(4, a());
    }

    @Override
    public final void onAdClickedNotify() {
        f1(5, a());
    }

    @Override
    public final void onAdMuted() {
        f1(9, a());
    }
}
