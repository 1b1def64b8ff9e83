// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// the activity that shows an expanded ad.
package com.amazon.device.ads;

import android.app.Activity;

public class DTBAdActivity extends Activity {
    public void finishAd() {
        finish();
    }
}
