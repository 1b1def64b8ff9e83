// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a banner view that "loads" at once
// and then shows a plain label in the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // A missing unit id or size gives onAdFailedToLoad here, where the SDK throws
        // IllegalStateException; the request is ignored and nothing is fetched.
        final LoadAdError error = adUnitId == null || adUnitId.isEmpty() || adSize == null
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: ad unit id or size missing", "com.google.android.gms.ads", null, null)
                : MobileAds.testLoadErrorCode >= 0
                ? new LoadAdError(MobileAds.testLoadErrorCode, "No ad to show", "com.google.android.gms.ads", null, null)
                : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) showBanner();
            if (adListener == null) return;
            if (error == null) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(error);
        });
    }

    /**
     * A gray label takes the place of the creative.
     */
    private void showBanner() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setText("Anuncio");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
    }
}
