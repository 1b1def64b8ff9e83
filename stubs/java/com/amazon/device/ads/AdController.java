// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: the registry of MRAID controllers,
// found again by the index an expanded ad's activity carries.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

class AdController {
    private static final Map<Integer, AdController> controllers = new HashMap<>();
    private static int nextIndex = 0;

    private final AdView adView;
    private final int index;

    AdController(AdView adView) {
        this.adView = adView;
        synchronized (controllers) {
            index = nextIndex++;
            controllers.put(index, this);
        }
    }

    int getIndex() {
        return index;
    }

    static AdController getController(int index) {
        synchronized (controllers) {
            return controllers.get(index);
        }
    }

    void close() {
        adView.close();
    }

    void releaseController() {
        synchronized (controllers) {
            controllers.remove(index);
        }
    }
}
