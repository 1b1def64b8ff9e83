// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an app-open ad that loads at once
// (or fails, see MobileAds.testLoadErrorCode) and, when shown, reports shown and then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback loadCallback) {
        // Context, request and orientation are ignored and nothing is fetched; only the unit id
        // and the test hook decide the outcome.
        final LoadAdError error = adUnitId == null || adUnitId.isEmpty()
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: ad unit id missing", "com.google.android.gms.ads", null, null)
                : MobileAds.testLoadErrorCode >= 0
                ? new LoadAdError(MobileAds.testLoadErrorCode, "No ad to show", "com.google.android.gms.ads", null, null)
                : null;
        MobileAds.testEvents.add("load appopen");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) loadCallback.onAdLoaded(new Loaded());
            else loadCallback.onAdFailedToLoad(error);
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    /** The ad a load hands over. It can be shown once. */
    private static final class Loaded extends AppOpenAd {
        private FullScreenContentCallback callback;
        private boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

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
                MobileAds.testEvents.add("show appopen");
                // Nothing is drawn: shown and dismissed are reported back to back, where the SDK
                // keeps the ad up until the user closes it.
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            });
        }
    }
}
