// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the stand-in has no adapters to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
