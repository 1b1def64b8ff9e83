// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// what an ad view is made from: the view that shows the ad and the listener told of its changes.
package com.amazon.device.ads;

import android.view.View;

public class AdParams {
    final View adView;
    final DTBAdExpandedListener listener;

    public AdParams(View adView, DTBAdExpandedListener listener) {
        this.adView = adView;
        this.listener = listener;
    }
}
