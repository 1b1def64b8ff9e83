package com.jaldafen.radiofm;

/**
 * Notified when the item at the given index is tapped (onSelected) or long-pressed.
 */
public interface SelectionListener {
    void onSelected(int index);
    void onLongPressed(int index);
}
