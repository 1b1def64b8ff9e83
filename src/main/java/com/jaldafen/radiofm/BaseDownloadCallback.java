/*
 * Abstract base class with only a public no-argument constructor and no members.
 */
package com.jaldafen.radiofm;

public abstract class BaseDownloadCallback {

    public BaseDownloadCallback() {
    }

}
