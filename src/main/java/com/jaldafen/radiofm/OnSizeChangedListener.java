package com.jaldafen.radiofm;

/**
 * Callback receiving a new width and height after a size change.
 */
public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
