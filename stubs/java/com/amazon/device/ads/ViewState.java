// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: the MRAID view states.
package com.amazon.device.ads;

import java.util.Locale;

public enum ViewState {
    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
