package app.velmeto;

import android.os.IInterface;

/**
 * Binder interface with a single no-argument event callback.
 */
public interface AdCallback extends IInterface {
    public void onEvent();
}
