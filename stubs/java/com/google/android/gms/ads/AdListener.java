// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the banner's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
