/*
 * An ad view that always reports the expanded state and adds a top-right close button. A down
 * touch on that button runs close, which looks up a controller by the index stored in the hosting
 * activity's intent, closes it, then finishes the activity. Any controller stored through
 * setController is released by releaseController.
 */
package com.amazon.device.ads;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;

public class ExpandedController extends AdView {
    /**
     * Set only through setController and used only for release, so it may stay null.
     */
    private AdController controller;

    ExpandedController(AdParams params) {
        super(params);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void notifyExpanded() {
        try {
            // If updateProperties throws, the listener is not told of the expansion and the error
            // is only logged.
            updateProperties();
            if (getAdListener() != null) {
                getAdListener().onExpanded(getAdView());
            }
        } catch (JSONException e) {
            DtbLog.error("Error:" + e.getMessage());
        }
    }

    @Override
    protected ViewState getState() {
        return ViewState.EXPANDED;
    }

    @Override
    void releaseController() {
        if (this.controller != null) {
            this.controller.releaseController();
        }
    }

    @Override
    protected void close() {
        // The cast expects the ad view to sit in a DTBAdActivity.
        DTBAdActivity activity = (DTBAdActivity) AdUtils.getActivity(getAdView());
        Intent intent = activity.getIntent();
        if (intent != null) {
            // A missing extra yields -1 as the index; nothing is closed when the lookup returns
            // null.
            AdController adController = AdController.getController(intent.getIntExtra("cntrl_index", -1));
            if (adController != null) {
                adController.close();
            }
        }
        // Runs even when the intent or controller is absent.
        activity.finishAd();
    }

    void setupCloseButton() {
        addCloseButton(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return handleTouch(view, motionEvent);
            }
        });
    }

    void addCloseButton(View.OnTouchListener onTouchListener) {
        prepareCloseButton();
        layoutCloseButton();
        setCloseTouchListener(onTouchListener);
    }

    protected void layoutCloseButton() {
        ViewGroup rootView = AdUtils.getRootView(getAdView());
        // 50 dp converted to pixels for both sides, pinned to the root view's top-right corner
        // with no margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AdUtils.dpToPx(50), AdUtils.dpToPx(50));
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        rootView.addView(this.closeButton, layoutParams);
    }

    private boolean handleTouch(View view, MotionEvent motionEvent) {
        // Close runs once per touch, and other actions are left unconsumed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        close();
        return true;
    }

    void setController(AdController adController) {
        this.controller = adController;
    }
}
