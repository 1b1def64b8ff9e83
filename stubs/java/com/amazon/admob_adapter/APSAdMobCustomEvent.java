// Stand-in for the APS AdMob adapter (com.amazon.android:aps-admob-adapter), which the registry does not serve:
// only the adapter class that banner requests name.
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

/**
 * Loads no banner, unlike the real adapter.
 */
public class APSAdMobCustomEvent implements CustomEvent {
}
