// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): marks a custom event adapter class.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public interface CustomEvent extends MediationExtrasReceiver {
}
