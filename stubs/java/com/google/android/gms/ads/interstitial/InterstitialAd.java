// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an interstitial that loads at once
// (or fails, see MobileAds.testLoadErrorCode) and, when shown, reports shown and then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class InterstitialAd {
    public InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        // Context and request are ignored and nothing is fetched; only the unit id and the test
        // hook decide the outcome.
        final LoadAdError error = adUnitId == null || adUnitId.isEmpty()
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: ad unit id missing", "com.google.android.gms.ads", null, null)
                : MobileAds.testLoadErrorCode >= 0
                ? new LoadAdError(MobileAds.testLoadErrorCode, "No ad to show", "com.google.android.gms.ads", null, null)
                : null;
        MobileAds.testEvents.add("load interstitial");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) loadCallback.onAdLoaded(new Loaded(adUnitId));
            else loadCallback.onAdFailedToLoad(error);
        });
    }

    public abstract String getAdUnitId();

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract OnPaidEventListener getOnPaidEventListener();

    public abstract ResponseInfo getResponseInfo();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity);

    /** The ad a load hands over. It can be shown once. */
    private static final class Loaded extends InterstitialAd {
        private final String adUnitId;
        private FullScreenContentCallback callback;
        private OnPaidEventListener paidEventListener;
        private boolean shown;

        Loaded(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override public String getAdUnitId() { return adUnitId; }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
        /**
         * The paid listener is stored but never called, unlike the SDK, which reports ad revenue
         * through it.
         */
        @Override public OnPaidEventListener getOnPaidEventListener() { return paidEventListener; }
        @Override public ResponseInfo getResponseInfo() { return null; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        /**
         * Immersive mode is ignored here, while the SDK applies it to the ad's activity.
         */
        @Override public void setImmersiveMode(boolean immersiveModeEnabled) {}
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidEventListener = listener; }

        @Override
        public void show(Activity activity) {
            final boolean again = shown;
            shown = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Without a callback the stub does nothing, though the SDK still displays the ad.
                if (callback == null) return;
                if (again || activity == null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(again ? 1 : 0, again ? "The ad has already been shown" : "No activity", "com.google.android.gms.ads"));
                    return;
                }
                MobileAds.testEvents.add("show interstitial");
                // Nothing is drawn: shown and dismissed are reported back to back, where the SDK
                // keeps the ad up until the user closes it.
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            });
        }
    }
}
