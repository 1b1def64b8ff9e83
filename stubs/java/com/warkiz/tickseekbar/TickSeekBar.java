// Stand-in for TickSeekBar (com.github.warkiz.tickseekbar:tickseekbar), not served by the registry: a plain
// SeekBar over the range tsb_min..tsb_max (default 0..100); with tsb_ticks_count of 2 or more it shows that
// many ticks and the thumb stops on them. It reports progress and touch start/stop to its listener.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jaldafen.radiofm.R;

public class TickSeekBar extends FrameLayout {
    private final SeekBar bar;
    private float min = 0;
    private float max = 100;
    private int ticksCount = 0;
    private OnSeekChangeListener listener;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float progress = 0;
        if (attrs != null) {
            // Only these four attributes are read; this stub ignores the library's other tsb_
            // attributes, such as colors, sizes and tick texts.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickSeekBar);
            min = a.getFloat(R.styleable.TickSeekBar_tsb_min, min);
            max = Math.max(min, a.getFloat(R.styleable.TickSeekBar_tsb_max, max));
            progress = a.getFloat(R.styleable.TickSeekBar_tsb_progress, min);
            ticksCount = a.getInt(R.styleable.TickSeekBar_tsb_ticks_count, 0);
            a.recycle();
        }
        bar = new SeekBar(context);
        bar.setMax(steps());
        if (ticksCount >= 2) {
            int size = (int) (4 * getResources().getDisplayMetrics().density);
            ShapeDrawable tick = new ShapeDrawable(new OvalShape());
            tick.setIntrinsicWidth(size);
            tick.setIntrinsicHeight(size);
            tick.getPaint().setColor(Color.GRAY);
            bar.setTickMark(tick);
        }
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (listener == null) return;
                SeekParams params = new SeekParams(TickSeekBar.this);
                params.progress = getProgress();
                params.progressFloat = getProgressFloat();
                params.fromUser = fromUser;
                params.thumbPosition = ticksCount >= 2 ? position : 0;
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(TickSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(TickSeekBar.this);
            }
        });
    }

    private int steps() {
        // Without ticks there is one step per unit of range, at least one, so progress moves in
        // whole steps: for 0..1.5, round gives 2 steps and getProgressFloat yields only 0, 0.75 or
        // 1.5, where the library's float progress is not stepped.
        return ticksCount >= 2 ? ticksCount - 1 : Math.max(1, Math.round(max - min));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        float value = Math.max(min, Math.min(max, progress));
        bar.setProgress(max == min ? 0 : Math.round((value - min) * steps() / (max - min)));
    }

    public int getProgress() {
        return Math.round(getProgressFloat());
    }

    public float getProgressFloat() {
        return min + (max - min) * bar.getProgress() / steps();
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bar.setEnabled(enabled);
    }
}
