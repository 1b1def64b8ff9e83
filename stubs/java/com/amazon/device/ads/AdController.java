// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// the controllers of the ads on screen, found by the index an expanded ad's activity gets in its intent.
package com.amazon.device.ads;

import android.util.SparseArray;

public class AdController {
    private static final SparseArray<AdController> CONTROLLERS = new SparseArray<>();
    private static int nextIndex;

    final int index;

    public AdController() {
        synchronized (CONTROLLERS) {
            index = nextIndex++;
            CONTROLLERS.put(index, this);
        }
    }

    static AdController getController(int index) {
        synchronized (CONTROLLERS) {
            return CONTROLLERS.get(index);
        }
    }

    /** The expanded ad closed: the controller is done. */
    void close() {
        releaseController();
    }

    void releaseController() {
        synchronized (CONTROLLERS) {
            CONTROLLERS.remove(index);
        }
    }
}
