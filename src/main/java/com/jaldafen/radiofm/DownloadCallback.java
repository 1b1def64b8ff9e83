/*
 * Callback pair reporting a finished download's local path or an error message.
 */
package com.jaldafen.radiofm;

public interface DownloadCallback {

    void onSuccess(String localFile);
    void onError(String message);

}
