// Stand-in for the Google Mobile Ads SDK's ad service base (obfuscated name Fp), which is not served.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import app.velmeto.AdConfigParcel;
import app.velmeto.AdInfoParcel;
import app.velmeto.AdRequestData;
import app.velmeto.MetadataChangedListener;
import com.google.android.gms.dynamic.ObjectWrapper;

/** The calls an ad service answers; x5 and N6 load an ad for a request and report to the listener. */
public abstract class Fp {
    public abstract void B8(Up up);

    public abstract void F3(Jp jp);

    public abstract void I5(ObjectWrapper wrapper);

    public abstract void K5(boolean value);

    public abstract void N6(AdRequestData request, Np listener);

    public abstract void a8(ObjectWrapper wrapper, boolean value);

    public abstract String b();

    public abstract void b7(AdConfigParcel config);

    public abstract Bundle c();

    public abstract AdInfoParcel d();

    public abstract Dp h();

    public abstract void j3(MetadataChangedListener listener);

    public abstract void n2(Op op);

    public abstract boolean o();

    public abstract void x5(AdRequestData request, Np listener);
}
