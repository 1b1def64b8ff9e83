/*
 * Turns AdListenerBase callbacks into calls on a FullScreenContentCallback. Each of the five
 * overrides calls the matching full-screen method. A null callback passed to the constructor makes
 * every override do nothing.
 */
package app.velmeto;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdListenerForwarder extends AdListenerBase {
    /**
     * May be null. Each override checks it before calling it, so a forwarder built with null is
     * silent.
     */
    private final FullScreenContentCallback fullScreenListener;

    public AdListenerForwarder(FullScreenContentCallback fullScreenContentCallback) {
        fullScreenListener = fullScreenContentCallback;
    }

    @Override
    public final void onAdFailedToShow(AdResponseParcel response) {
        if (fullScreenListener != null) {
            // Only the listener is null-checked. The response is dereferenced, so it must not be
            // null when a listener is set.
            fullScreenListener.onAdFailedToShowFullScreenContent(response.getError());
        }
    }

    @Override
    public final void onAdDismissed() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdDismissedFullScreenContent();
        }
    }

    @Override
    public final void onAdShown() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdShowedFullScreenContent();
        }
    }

    @Override
    public final void onAdClicked() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdClicked();
        }
    }

    @Override
    public final void onAdImpression() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdImpression();
        }
    }
}
