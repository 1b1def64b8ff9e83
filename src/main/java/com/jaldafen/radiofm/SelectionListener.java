package com.jaldafen.radiofm;

/**
 * Notified when the item at the given index is selected or deselected.
 */
public interface SelectionListener {
    void onSelected(int index);
    void onDeselected(int index);
}
