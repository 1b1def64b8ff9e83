/*
 * Callback interface with one method, onRadioStopped, which takes no arguments.
 */
package com.jaldafen.radiofm;

public interface UpdateListener {
    void onRadioStopped();
}
