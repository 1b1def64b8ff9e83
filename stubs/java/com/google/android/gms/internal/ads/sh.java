// Stand-in for the Google Mobile Ads SDK's mobile ads service base (obfuscated name sh), which is not served.
package com.google.android.gms.internal.ads;

import com.google.android.gms.dynamic.ObjectWrapper;

/** The calls the process-wide ads service answers. */
public abstract class sh {
    public abstract void B3(ObjectWrapper wrapper);

    public abstract void D5(ObjectWrapper wrapper);

    public abstract void Q5(lh callback);

    public abstract void U2(String key, ObjectWrapper wrapper);

    public abstract void c1(ObjectWrapper wrapper, int value);

    public abstract void d();

    public abstract void l0(ObjectWrapper wrapper);

    public abstract void r4(ObjectWrapper wrapper);

    public abstract ObjectWrapper v(String key);
}
