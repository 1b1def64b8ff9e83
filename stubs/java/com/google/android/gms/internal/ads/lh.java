// Stand-in for a Google Mobile Ads SDK internal interface (obfuscated name lh), which is not served.
package com.google.android.gms.internal.ads;

/** Only passed around by the ad services here; it declares nothing. */
public interface lh {
}
