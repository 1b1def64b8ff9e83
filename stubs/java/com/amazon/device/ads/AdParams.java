// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: the parameters an
// MRAID controller is built with: the ad's view and its listener.
package com.amazon.device.ads;

import android.view.View;

public class AdParams {
    private final View adView;
    private final DTBAdExpandedListener adListener;

    public AdParams(View adView, DTBAdExpandedListener adListener) {
        this.adView = adView;
        this.adListener = adListener;
    }

    public View getAdView() {
        return adView;
    }

    public DTBAdExpandedListener getAdListener() {
        return adListener;
    }
}
