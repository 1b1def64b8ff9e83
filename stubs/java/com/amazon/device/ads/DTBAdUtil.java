// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// builds the extras bundle that carries an APS slot to the AdMob adapter. No bid is fetched.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    private DTBAdUtil() {}

    public static Bundle createAdMobBannerRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("slotUUID", slotUUID);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = createAdMobBannerRequestBundle(slotUUID);
        bundle.putBoolean("interstitial", true);
        return bundle;
    }
}
