/*
 * Sets up process-wide services at startup: crash reporting and a TLS provider update in
 * attachBaseContext, then in onCreate the shared application context, ads for non-premium users,
 * and a lifecycle hook that broadcasts every activity resume. Ad setup initializes the Mobile Ads
 * SDK, creates the app-open ad manager and preloads an interstitial through runOnMainThread. The
 * static mainHandler and appOpenManager are shared with the rest of the app, and onTerminate stops
 * radio playback.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.AdManager;
import com.jaldafen.radiofm.ads.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.security.ProviderInstaller;

import javax.net.ssl.SSLContext;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraHttpSender(
        httpMethod = HttpSender.Method.POST,
        uri = "http://crash-reports.example:3333/message"
)

@AcraCore(
        reportFormat = StringFormat.JSON

)
public class MyApplication extends Application {


    /**
     * Created by initAds and left null for premium users, because initAds only runs when the
     * purchase state is not PREMIUM.
     */
    public static AppOpenManager appOpenManager;

    private static final Handler mainHandler = new Handler();

    /**
     * Checks the premium state again when it actually runs, so an interstitial is requested only
     * for users who are not PREMIUM.
     */
    private static void showAdsIfFree() {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();

        if (purchaseManager.getState() != PurchaseManager.PremiumState.PREMIUM) {
            //Load Ads
            AdManager.getInstance().loadInterstitial();
        }
    }

    private void initAds() {
        MobileAds.initialize(this, new AdInitListener(this));

        appOpenManager = new AppOpenManager(this);

        //Preload Ads on the main thread
        runOnMainThread(MyApplication::showAdsIfFree);

    }

    private void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // onCreate sets Shared.currentContext before registering this callback; the
                // broadcast reaches local receivers listening for "resume-app" on every activity
                // resume.
                if (Shared.currentContext != null) {
                    Intent intent = new Intent("resume-app");

                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Runs the task inline when already on the main looper's thread, otherwise queues it on
     * mainHandler, so callers on any thread get main-thread execution.
     */
    public static final void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else
            mainHandler.post(runnable);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is initialized here rather than in onCreate so crashes during the rest of startup
        // are also reported.
        ACRA.init(this);

        try {

            // Asks Google Play services to update the security provider, then builds a TLSv1.2
            // context; any failure is only printed and startup continues.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Init
        Shared.currentContext = this.getApplicationContext();

        PurchaseManager purchaseManager = PurchaseManager.getInstance();

        if (purchaseManager.getState() != PurchaseManager.PremiumState.PREMIUM) {
            //Load Ads
            new Thread(() -> MyApplication.this.initAds()).run();
        }


        //Broadcast activity resumes
        registerLifecycleCallbacks();
    }

    @Override
    public void onTerminate() {
        RadioPlayer.getActiveInstance().stopPlayback();

        super.onTerminate();

    }
}
