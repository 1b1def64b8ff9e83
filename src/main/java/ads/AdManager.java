/*
 * Keeps one interstitial ready in a process-wide singleton. loadInterstitial requests an ad unless
 * a load is already running or three failures have piled up. The load callback stores the result
 * and updates the flags, and showInterstitial shows the ad on the UI thread, then starts the next
 * load. Failures go through scheduleRetry, which retries at once twice and then waits a minute
 * before resetting the count. The loading, loaded and failureCount fields are the shared state
 * that gates each step.
 */
package ads;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class AdManager {
	/**
	 * Built during class initialization; the constructor starts a load only if an activity is
	 * already current.
	 */
	private static final AdManager INSTANCE = new AdManager();

	public static boolean useAmazonBids = false;
	private InterstitialAd interstitial;
	private boolean loading = false;
	private Integer failureCount = 0;
	private boolean loaded = false;

	private FullScreenContentCallback closeListener = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {

		}
	};

	public AdManager() {
		if (Shared.currentActivity == null) {
			return;
		}
		loadInterstitial();
	}

	/**
	 * Puts a do-nothing interstitial in the field before the first real ad arrives, so the field
	 * is not null and calling show on it has no effect.
	 */
	private void initPlaceholder() {
		if (interstitial == null) {
			interstitial = new InterstitialAd() {
				@Override
				public String getAdUnitId() {
					return null;
				}

				@Override
				public FullScreenContentCallback getFullScreenContentCallback() {
					return null;
				}

				@Override
				public OnPaidEventListener getOnPaidEventListener() {
					return null;
				}

				@Override
				public ResponseInfo getResponseInfo() {
					return null;
				}

				@Override
				public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
				}

				@Override
				public void setImmersiveMode(boolean b) {
				}

				@Override
				public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
				}

				@Override
				public void show(Activity activity) {
				}

			};
		}
	}

	public static AdManager getInstance() {
		return INSTANCE;
	}

	public void loadInterstitial() {
		// Blocks overlapping requests, and stops loading after the third failure in a row until
		// the timer in scheduleRetry resets the count.
		if (!loading && failureCount < 3) {
			RequestConfiguration requestConfiguration =
					new RequestConfiguration.Builder()
							.setTestDeviceIds(Arrays.asList("7BFEDE8AD96222CA77F7EA09AAE9DB10"))
							.build();
			MobileAds.setRequestConfiguration(requestConfiguration);
			loaded = false;
			initPlaceholder();
			Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(Shared.currentContext.getString(R.string.APIKeyINTERSTITIAL_PREMIUM_KEY));
			AdRequest request = null;
			AdRequest.Builder builder;
			// When set, Amazon bid extras are added to the AdMob request.
			if (useAmazonBids == true) {
				builder = new AdRequest.Builder()
					.addNetworkExtrasBundle(APSAdMobCustomInterstitialEvent.class, bundle);
			} else {
				builder = new AdRequest.Builder();
			}
			request = builder.build();
			InterstitialAd.load(Shared.currentContext,
					Shared.currentContext.getString(R.string.adUnitIdAdMob_Interstitial),
					request,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
							// loading is cleared before retrying so that the immediate retry in
							// scheduleRetry gets past the guard.
							loading = false;
							loaded = false;
							scheduleRetry();
						}

						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							super.onAdLoaded(interstitialAd);
							loading = false;
							interstitial = interstitialAd;
							interstitial.setFullScreenContentCallback(closeListener);
							loaded = true;
						}
					});
			loading = true;
		}
	}

	private void scheduleRetry() {
		// Example: failures one and two reload at once. The third leaves the count at 3, which
		// blocks loadInterstitial, so a 60000 ms timer resets it to 0 and reloads.
		failureCount++;
		if (failureCount < 3)
			loadInterstitial();
		else {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					failureCount = 0;
					// Timer tasks run on a background thread, so the reload is posted to the UI
					// thread.
					Shared.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							loadInterstitial();
						}
					});
				}
			}, 60000);
		}
	}

	public void showInterstitial() {
		Shared.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (loaded) {
					interstitial.show(Shared.currentActivity);
					// A successful show clears the failure count and starts loading the next ad
					// straight away.
					failureCount = 0;
					loadInterstitial();
				} else if (!loading) {
					loadInterstitial();
				}
			}
		});
	}
}
