/*
 * Implements every sh method as an empty body. The one method with a return value, v, gives null
 * for any key. Callers therefore get no effect from any call.
 */
package app.velmeto;

import com.google.android.gms.internal.ads.lh;
import com.google.android.gms.internal.ads.sh;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class NoOpAdService extends sh {
    /**
     * Declared synchronized, so calls lock on the instance even though the body is empty.
     */
    @Override
    public final synchronized void B3(ObjectWrapper wrapper) {
    }

    @Override
    public final void D5(ObjectWrapper wrapper) {
    }

    @Override
    public final void Q5(lh callback) {
    }

    @Override
    public final void U2(String key, ObjectWrapper wrapper) {
    }

    @Override
    public final void c1(ObjectWrapper wrapper, int value) {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void l0(ObjectWrapper wrapper) {
    }

    @Override
    public final void r4(ObjectWrapper wrapper) {
    }

    @Override
    public final ObjectWrapper v(String key) {
        // Returns null for every key, so callers must handle a null wrapper.
        return null;
    }
}
