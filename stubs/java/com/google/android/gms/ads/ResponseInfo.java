// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no mediation details here.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {}
}
