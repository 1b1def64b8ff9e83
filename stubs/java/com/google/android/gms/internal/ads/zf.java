// Stand-in for a Google Mobile Ads SDK internal process-wide service (obfuscated name zf), which is not served.
package com.google.android.gms.internal.ads;

/** Only created and handed out by the services holder; it offers nothing more. */
public class zf {
}
