// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// told when an ad view has expanded.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdExpandedListener {
    void onExpanded(View adView);
}
