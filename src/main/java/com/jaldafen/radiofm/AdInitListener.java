/*
 * Receives the Mobile Ads SDK's initialization-complete callback for the application that created
 * it; the callback body is empty, so completion triggers nothing.
 */
package com.jaldafen.radiofm;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitListener implements OnInitializationCompleteListener {
    final MyApplication application;

    AdInitListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {

    }
}
