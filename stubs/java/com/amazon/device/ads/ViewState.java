// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// the MRAID states of an ad view, sent in their lower-case MRAID form.
package com.amazon.device.ads;

import java.util.Locale;

enum ViewState {
    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
