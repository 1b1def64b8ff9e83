package com.jaldafen.radiofm;

/**
 * Callback receiving the source and target positions of a moved item.
 */
public interface OnSizeChangedListener {
    void onItemMoved(int from, int to);
}
