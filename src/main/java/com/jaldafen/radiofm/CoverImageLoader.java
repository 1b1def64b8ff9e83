/*
 * Downloads a cover image into the shared covers directory, trying a mirror address first and a
 * CDN address second. setSourceUrl derives both addresses from one remote URL by keeping only its
 * last path segment. The loader sets itself as the download task's listener, so results arrive in
 * onSuccess and onError and are passed on to callback. callback and the source URL must be set
 * before startDownload. mirrorTried and exhausted are shared by onError and startDownload and cap
 * the run at two attempts.
 */
package com.jaldafen.radiofm;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * The first attempt uses mirrorUrl and a failure retries once with cdnUrl. After the second
 * failure no more attempts are made. Every error reaches callback, including the one that triggers
 * the retry.
 */
public class CoverImageLoader implements DownloadCallback {
    /**
     * Replaced with a fresh task after each error, because an AsyncTask instance can be executed
     * only once.
     */
    private FileDownloadTask downloadTask;
    public DownloadCallback callback;
    private String cdnUrl;
    public String mirrorUrl;
    private boolean mirrorTried = false;
    private boolean exhausted = false;

    /**
     * Creates the covers directory up front so the task always has a place to write.
     */
    public CoverImageLoader() {
        ensureDirectory(Shared.coversPath());
        downloadTask = new FileDownloadTask();
        downloadTask.listener = this;
    }

    public static String buildCdnUrl(String remoteUrl) {
        Uri uri = Uri.parse(remoteUrl);
        String path = uri.getPath();
        String[] components = path.split("/");
        String lastComponent = components[components.length - 1];
        String cdnUrl = "https://cdn.covers.example/espana/" + lastComponent;
        return cdnUrl;
    }

    private void ensureDirectory(String path) {
        File dir = new File(path);
        if( !dir.exists() ) {
            dir.mkdirs();
        }
    }

    /**
     * Rewrites cdnUrl in place, so it must run after cdnUrl holds the raw source URL.
     */
    private void useCdnUrl() {
        cdnUrl = buildCdnUrl(cdnUrl);
    }

    private void updateMirrorUrl() {
        mirrorUrl = buildMirrorUrl(cdnUrl);
    }

    public static String buildMirrorUrl(String remoteUrl) {
        Uri uri = Uri.parse(remoteUrl);
        String path = uri.getPath();
        String[] components = path.split("/");
        String lastComponent = components[components.length - 1];
        String mirrorUrl = "http://mirror.covers.example:3333/espana/" + lastComponent;
        return mirrorUrl;
    }

    @Override
    public void onSuccess(String path) {
        callback.onSuccess(path);
    }

    @Override
    public void onError(String e) {
        // The error is reported before the retry decision, so the first failure reaches callback
        // even though a second attempt follows.
        callback.onError(e);
        downloadTask = new FileDownloadTask();
        downloadTask.listener = this;
        // The first error sets mirrorTried and starts the CDN attempt on the new task. A second
        // error only sets exhausted, and startDownload then returns at once.
        if( !mirrorTried ) {
            mirrorTried = true;
            if( !exhausted ) {
                startDownload();
            }
        }
        else if( !exhausted ) {
            exhausted = true;
        }
    }

    /**
     * mirrorTried selects the address: mirrorUrl before the first error, cdnUrl after it.
     */
    public void startDownload() {
        if( exhausted ) {
            return;
        }
        if( mirrorTried) {
            downloadTask.execute(cdnUrl, Shared.coversPath());
        }
        else {
            downloadTask.execute(mirrorUrl, Shared.coversPath());
        }
    }

    /**
     * After an error this is the status of the replacement task, not of the one that failed.
     */
    public AsyncTask.Status getDownloadStatus() {
        return downloadTask.getStatus();
    }

    /**
     * The CDN form replaces cdnUrl first, and the mirror URL is built from it. Both keep the
     * same last segment.
     */
    public void setSourceUrl(String url) {
        cdnUrl = url;
        useCdnUrl();
        updateMirrorUrl();
    }
}
