/*
 * Turns press-and-hold into repeated clicks: a press fires the click once at once, then a Handler
 * re-posts repeatRunnable after initialDelay and every repeatInterval milliseconds. Each run calls
 * the listener until the finger lifts, the gesture is cancelled or the view becomes disabled.
 */
package com.jaldafen.radiofm;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingTouchListener implements View.OnTouchListener {
    /**
     * A Handler created without a Looper binds to the creating thread's looper, so this listener
     * has to be built on a looper thread, normally the UI thread.
     */
    private Handler handler = new Handler();
    private int initialDelay;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    private View pressedView;

    public RepeatingTouchListener(int initialDelay, int repeatInterval, View.OnClickListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("null runnable");
        } else if (initialDelay < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        } else {
            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = listener;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat from an earlier press so only one chain runs at a
                // time.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                pressedView = null;
                return true;
            default:
                // Move events return false; the repeat keeps running while the finger moves.
                return false;
        }
    }

    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView.isEnabled()) {
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(pressedView);
            } else {
                // the view was disabled: stop repeating
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
            }
        }
    };
}
