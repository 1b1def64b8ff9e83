/*
 * Supplies Cast framework options whose receiver application id comes from the cast_app_id string
 * resource, with no additional session providers.
 */
package com.jaldafen.radiofm;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context appContext) {
        CastOptions.Builder builder = new CastOptions.Builder();
        // The resource is read through Shared.currentContext rather than the passed context, so
        // that field must already be set when the Cast framework asks for options.
        String customReceiverAppId = Shared.currentContext.getString(R.string.cast_app_id);
        builder.setReceiverApplicationId(customReceiverAppId);
        return builder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

}
