/*
 * Abstract base type with only an empty public constructor and no state.
 */
package com.jaldafen.radiofm;

public abstract class ScreenBase {

    public ScreenBase() {
    }
}
