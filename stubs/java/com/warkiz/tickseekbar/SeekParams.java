// Stand-in for TickSeekBar (com.github.warkiz.tickseekbar:tickseekbar), not served by the registry.
package com.warkiz.tickseekbar;

public class SeekParams {
    public TickSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    /** The index of the tick the thumb is on, when the bar has ticks. */
    public int thumbPosition;

    SeekParams(TickSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
