/*
 * Calls RadioPlayer.getActiveInstance only for its side effect; the returned instance is
 * discarded.
 */
package com.jaldafen.radiofm;

/**
 * Creates the active player before MainActivity binds the mini player's views and buttons to it.
 */
public class PlayerPreloader {

    public static void preload() {
        RadioPlayer.getActiveInstance();
    }
}
