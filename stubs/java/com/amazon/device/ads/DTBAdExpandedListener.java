// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: told when an ad expands.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdExpandedListener {
    void onExpanded(View adView);
}
