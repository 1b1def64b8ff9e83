// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: the base of the MRAID controllers,
// which hold the ad's view, its listener, its state properties and its close button.
package com.amazon.device.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdView {
    private final AdParams params;
    protected View closeButton;
    private JSONObject properties = new JSONObject();

    AdView(AdParams params) {
        this.params = params;
    }

    public abstract void onStart();

    public void notifyExpanded() {}

    protected abstract ViewState getState();

    void releaseController() {}

    protected abstract void close();

    public View getAdView() {
        return params.getAdView();
    }

    public DTBAdExpandedListener getAdListener() {
        return params.getAdListener();
    }

    /** The MRAID properties the ad reads; here its state. */
    protected void updateProperties() throws JSONException {
        properties = new JSONObject().put("state", getState().toString());
    }

    JSONObject getProperties() {
        return properties;
    }

    protected void prepareCloseButton() {
        if (closeButton != null) return;
        TextView button = new TextView(getAdView().getContext());
        button.setText("X");
        button.setGravity(Gravity.CENTER);
        button.setContentDescription("Cerrar");
        closeButton = button;
    }

    protected void setCloseTouchListener(View.OnTouchListener listener) {
        closeButton.setOnTouchListener(listener);
    }
}
