/*
 * Cycles through a list of ads inside one container. showCurrent asks the ad at index to attach.
 * The listener each ad receives shows that ad when it reports ready and is still current, and a
 * failure moves index to the next ad. A 35-second timer, restarted on each attach, returns to the
 * first ad, so a slow or silent ad does not hold the slot.
 */
package ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdRotator {
	private RelativeLayout container;
	/**
	 * Raw list of AdBase entries; list order is rotation order.
	 */
	private ArrayList ads = new ArrayList();

	private int index = 0;

	private void showCurrent() {
		resetTimeout();
		AdBase currentAd = current();
		if (currentAd != null) {
			currentAd.onAttach(container);
		}
	}

	private void next() {
		index++;
		showCurrent();
	}

	private Timer timeoutTimer;

	/**
	 * Cancelling the previous timer keeps at most one timeout pending; the task moves to the UI
	 * thread before touching index.
	 */
	private void resetTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Shared.currentActivity == null) {
					return;
				}
				Shared.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						index = 0;
						showCurrent();
					}
				});
			}
		}, 35000);
	}


	/**
	 * Unknown names and AdBase's name add nothing. AmazonAd's name also adds nothing, but it
	 * switches every later AdMobAd request to Amazon bid extras.
	 */
	public void addAd(String name) {
		AdBase ad = null;
		if (name.equals(AdMobAd.getTypeName())) {
			ad = new AdMobAd();
		} else if (name.equals(FallbackAd.getTypeName())) {
			ad = new FallbackAd();
		} else if (name.equals(AdBase.getTypeName())) {
			return;
		} else if (name.equals(AmazonAd.getTypeName())) {
			AdMobAd.useAmazonBids = true;
			return;
		} else {
			return;
		}
		ads.add(ad);
		ad.setListener(new AdBase.Listener() {
			@Override
			public void onAdReady(final AdBase ad) {
				resetTimeout();
				// Ignores ready callbacks from ads that are no longer current, such as one that
				// finished loading after the rotator moved on.
				if (index < ads.size() && ad == ads.get(index)) {
					Shared.currentActivity.runOnUiThread(() -> showAd(ad));
				}
			}

			private void showAd(AdBase ad) {
				for (AdBase otherAd : (ArrayList<AdBase>) ads) {
					if (ad != otherAd) {
						otherAd.onHide();
					}
				}
				container.removeAllViews();
				// A view can have only one parent, so it is removed from any earlier parent before
				// being added to container.
				if(ad.getView().getParent() != null) {
					if(ad.getView().getParent() instanceof ViewGroup) {
						((ViewGroup)ad.getView().getParent()).removeView(ad.getView());
					}
				}
				container.addView(ad.getView());
				ad.getView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				ad.onShown();
			}

			@Override
			public void onAdFailed(final AdBase ad) {
				next();
			}
		});
	}

	public void addPremiumAd() {
		final AdBase ad = new PremiumAd();
		ad.setListener(new AdBase.Listener() {
			@Override
			public void onAdReady(final AdBase ad) {
				if (index < ads.size() && ad == ads.get(index)) {
					Shared.currentActivity.runOnUiThread(() -> showAd(ad));
				}
			}

			private void showAd(AdBase ad) {
				container.removeAllViews();
				ViewGroup parent = (ViewGroup)ad.getView().getParent();
				if(parent != null) {
					parent.removeView(ad.getView());
				}
				container.addView(ad.getView());
				ad.getView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void onAdFailed(final AdBase ad) {
				next();
			}
		});
		ads.add(ad);
	}

	public void clear() {
		index = 0;
		ads.clear();
	}

	/**
	 * Wraps around: with two ads, if the second fails, index becomes 2, is reset to 0 here, and
	 * the first ad is returned. An empty list gives null.
	 */
	public AdBase current() {
		AdBase currentAd = null;
		if (index < ads.size()) {
			currentAd = (AdBase)ads.get(index);
		} else if (ads.size() > 0) {
			index = 0;
			currentAd = (AdBase)ads.get(index);
		}
		if (currentAd != null) {
			return currentAd;
		} else {
			return null;
		}
	}

	/**
	 * Must be set before any ad reports ready, since showAd adds views to it.
	 */
	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	public void refresh() {
		showCurrent();
	}
}
