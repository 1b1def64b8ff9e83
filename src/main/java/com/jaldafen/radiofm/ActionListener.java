/*
 * Callback contract for a single action click, such as a buy button.
 */
package com.jaldafen.radiofm;

public interface ActionListener {
    void onActionClick();
}
