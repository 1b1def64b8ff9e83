// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which the registry does not serve.
// Ads here load at once and report on the main thread: loaded, or failed when the ad unit id is missing
// or a test has set testLoadErrorCode.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileAds {
    /** Test hook, no app code sets it: when 0 or more, every ad load fails with this error code. */
    public static int testLoadErrorCode = -1;

    /** Test record, no app code reads it: "load KIND" per full-screen ad request, "show KIND" per ad shown (interstitial, appopen). */
    public static final List<String> testEvents = new CopyOnWriteArrayList<>();

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The status lists no adapters, where the SDK's reports each mediation adapter's state.
        final InitializationStatus status = new InitializationStatus() {};
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
