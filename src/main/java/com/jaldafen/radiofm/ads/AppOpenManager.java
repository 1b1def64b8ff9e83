/*
 * Loads an app-open full-screen ad and shows it over the most recently started or resumed
 * activity. The constructor registers for activity callbacks and the process lifecycle, and the
 * activity callbacks keep currentActivity up to date. loadAd shows a cached ad younger than four
 * hours, or else requests a new one, which storeAd timestamps and shows immediately. The static
 * isAdShowing flag blocks a second show while one is on screen. A dismissed ad is dropped, so the
 * next loadAd requests a fresh one.
 */
package com.jaldafen.radiofm.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jaldafen.radiofm.MyApplication;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import java.util.Date;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads and shows App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final MyApplication application;
    private AppOpenAd appOpenAd = null;
    /**
     * Replaced on every request that loadAd starts.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;

    private static boolean isAdShowing = false;
    /**
     * Epoch milliseconds when the current ad was stored; 0 until one loads.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Builds a request with no extra parameters.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Checks whether the ad was loaded less than the given number of hours ago.
     */
    private boolean isAdFresh(long hours) {
        // Example: 4 hours is 14,400,000 ms, so an ad stored five hours ago is no longer fresh.
        return (new Date()).getTime() - this.loadTime < (hours * 3600L * 1000L);
    }

    /**
     * Requests an ad, or shows the loaded one if it is still fresh.
     */
    public void loadAd() {
        // A fresh cached ad is shown instead of starting a new request.
        if (isAdAvailable()) {
            showAdIfAvailable();
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("AppOpenManager", "Error: " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                storeAd(ad);
            }
        };

        AdRequest request = createAdRequest();
        // The ad unit id comes from a string resource, and the ad is requested in portrait
        // orientation.
        AppOpenAd.load(
                this.application,
                Shared.currentContext.getString(R.string.app_open_ad_unit),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    private void storeAd(AppOpenAd ad) {
        this.appOpenAd = ad;
        // Records the load time that isAdFresh measures against.
        this.loadTime = (new Date()).getTime();
        showAdIfAvailable();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isAdFresh(4);
    }

    public void showAdIfAvailable() {

        // The flag is static, so it is shared by all instances. onAdShowedFullScreenContent sets it and
        // onAdDismissedFullScreenContent clears it.
        if (isAdShowing) {
            return;
        }

        // Covers both a missing ad and one older than four hours.
        if (!isAdAvailable()) {
            return;
        }
        // Show the app open ad.
        Log.d("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isAdShowing = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {}

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isAdShowing = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shows over the activity tracked by the lifecycle callbacks below.
        appOpenAd.show(currentActivity);
    }

    /** ActivityLifecycleCallbacks methods. */
    @Override
    public void onActivityStarted(Activity activity) {
        // Holds the last started or resumed activity, until that activity is destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so destroying
        // a background activity keeps the foreground one.
        if (currentActivity == activity)
            currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Only logs; coming to the foreground does not load or show an ad here.
        Log.d("AppOpenManager", "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
