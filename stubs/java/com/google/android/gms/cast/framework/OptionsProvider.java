// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the registry.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context appContext);

    List<SessionProvider> getAdditionalSessionProviders(Context appContext);
}
