// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): marks a mediation adapter class.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
