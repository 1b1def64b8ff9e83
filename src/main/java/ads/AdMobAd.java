/*
 * Wraps a standard AdMob banner view. The constructor starts SDK initialization and builds the
 * view with a listener that passes load success or failure to the AdBase listener. onAttach then
 * sends the load request on the UI thread.
 */
package ads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class AdMobAd extends AdBase {
    /**
     * Set by AdRotator.addAd when the Amazon bid entry is added; it is read on each onAttach, so
     * it affects only later requests.
     */
    public static boolean useAmazonBids = false;

    private AdView adView;

    public AdMobAd() {
        // initialize
        MobileAds.initialize(Shared.currentContext, initializationStatus -> onInitComplete(initializationStatus));

        adView = new AdView(Shared.currentContext);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Shared.currentContext.getString(R.string.adUnitId));
        final AdMobAd ad = this;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                super.onAdFailedToLoad(loadError);
                // Depends on setListener being called before onAttach starts a load; the rotator
                // calls it right after construction.
                listener.onAdFailed(ad);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdReady(ad);
            }
        });
    }

    /**
     * Hides AdBase.getTypeName; AdRotator.addAd matches names against this value to choose which
     * class to build.
     */
    public static String getTypeName() {
        return "AdMob";
    }

    private static void onInitComplete(InitializationStatus initializationStatus) {
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Without a current activity there is no UI thread to post to, so no request is made.
        if (Shared.currentActivity != null) {
            AdRequest request = null;
            if (useAmazonBids == true ){
                Bundle bundle = DTBAdUtil.createAdMobBannerRequestBundle(Shared.currentContext.getString(R.string.APIKeyBANNER_PREMIUM_KEY));
                AdRequest.Builder builder = new AdRequest.Builder()
                        .addCustomEventExtrasBundle(APSAdMobCustomEvent.class, bundle);
                request = builder.build();
            } else {
                AdRequest.Builder builder = new AdRequest.Builder();
                request = builder.build();
            }


            // Copied to a final local so the Runnable can capture it.
            final AdRequest finalRequest = request;
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(finalRequest);
                }
            });
        }
    }
}
