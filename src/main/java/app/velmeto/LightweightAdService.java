package app.velmeto;

import android.os.Bundle;

import com.google.android.gms.internal.ads.Dp;
import com.google.android.gms.internal.ads.Fp;
import com.google.android.gms.internal.ads.Jp;
import com.google.android.gms.internal.ads.Np;
import com.google.android.gms.internal.ads.Op;
import com.google.android.gms.internal.ads.Up;

import app.adsutil.AdLog;
import app.adsutil.UiThread;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Service whose request methods N6 and x5 log a notice and report failure to the listener.
 * Every other method does nothing or returns an empty string, an empty Bundle, null or false.
 */
public final class LightweightAdService extends Fp {
    private static void notifyNotAvailable(Np listener) {
        AdLog.logNotice("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // The failure is posted to UiThread.handler. The listener therefore runs later, never
        // inside N6 or x5, and a null listener is tolerated there.
        UiThread.handler.post(new ErrorNotifyRunnable(listener));
    }

    @Override
    public final void B8(Up up) {
    }

    @Override
    public final void F3(Jp jp) {
    }

    @Override
    public final void I5(ObjectWrapper wrapper) {
    }

    @Override
    public final void K5(boolean value) {
    }

    @Override
    public final void N6(AdRequestData adRequestData, Np listener) {
        notifyNotAvailable(listener);
    }

    @Override
    public final void a8(ObjectWrapper wrapper, boolean value) {
    }

    @Override
    public final String b() {
        return "";
    }

    @Override
    public final void b7(AdConfigParcel adConfigParcel) {
    }

    @Override
    public final Bundle c() {
        return new Bundle();
    }

    @Override
    public final AdInfoParcel d() {
        return null;
    }

    @Override
    public final Dp h() {
        return null;
    }

    @Override
    public final void j3(MetadataChangedListener metadataChangedListener) {
    }

    @Override
    public final void n2(Op op) {
    }

    @Override
    public final boolean o() {
        return false;
    }

    @Override
    public final void x5(AdRequestData adRequestData, Np listener) {
        notifyNotAvailable(listener);
    }
}
