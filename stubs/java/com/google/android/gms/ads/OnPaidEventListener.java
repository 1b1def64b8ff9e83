// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the stand-in reports no paid events.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
}
