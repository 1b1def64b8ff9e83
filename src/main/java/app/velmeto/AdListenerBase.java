/*
 * Abstract callbacks for a full-screen ad; only onAdFailedToShow carries data, the
 * AdResponseParcel describing the error.
 */
package app.velmeto;

/**
 * The events of an ad shown full screen.
 */
public abstract class AdListenerBase {
    public abstract void onAdFailedToShow(AdResponseParcel response);

    public abstract void onAdDismissed();

    public abstract void onAdShown();

    public abstract void onAdClicked();

    public abstract void onAdImpression();
}
