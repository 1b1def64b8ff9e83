// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the
// registry: the stand-in offers only its own cast session, so this is a bare type.
package com.google.android.gms.cast.framework;

/**
 * Unlike the Cast SDK class, whose constructor takes a context and a category and which must
 * create sessions, this stub declares nothing.
 */
public abstract class SessionProvider {
}
