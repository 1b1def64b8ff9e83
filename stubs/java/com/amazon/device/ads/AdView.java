// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// the base of its MRAID ad views. It keeps the ad's view, its listener, its close button and the MRAID
// properties last sent for it.
package com.amazon.device.ads;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdView {
    private final AdParams params;
    protected View closeButton;
    final JSONObject properties = new JSONObject();

    AdView(AdParams params) {
        this.params = params;
    }

    public abstract void onStart();

    public abstract void notifyExpanded();

    protected abstract ViewState getState();

    abstract void releaseController();

    protected abstract void close();

    public View getAdView() {
        return params.adView;
    }

    public DTBAdExpandedListener getAdListener() {
        return params.listener;
    }

    void updateProperties() throws JSONException {
        NamedProperty state = new StateProperty(getState());
        properties.put(state.name, state.getValue());
    }

    void prepareCloseButton() {
        closeButton = new ImageView(getAdView().getContext());
        closeButton.setContentDescription("close");
    }

    void setCloseTouchListener(View.OnTouchListener listener) {
        closeButton.setOnTouchListener(listener);
    }
}
