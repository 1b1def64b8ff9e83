package com.jaldafen.radiofm;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * The first attempt uses fallbackUrl and a failure retries once with primaryUrl. After the second
 * failure no more attempts are made. Every error reaches callback, including the one that triggers
 * the retry.
 */
public class CoverImageLoader implements DownloadCallback {
    private FileDownloadTask downloadTask;
    public DownloadCallback callback;
    private String primaryUrl;
    public String fallbackUrl;
    private boolean primaryTried = false;
    private boolean exhausted = false;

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

    private void useCdnUrl() {
        primaryUrl = buildCdnUrl(primaryUrl);
    }

    private void updateFallbackUrl() {
        fallbackUrl = buildFallbackUrl(primaryUrl);
    }

    public static String buildFallbackUrl(String remoteUrl) {
        Uri uri = Uri.parse(remoteUrl);
        String path = uri.getPath();
        String[] components = path.split("/");
        String lastComponent = components[components.length - 1];
        String fallbackUrl = "http://mirror.covers.example:3333/espana/" + lastComponent;
        return fallbackUrl;
    }

    @Override
    public void onSuccess(String path) {
        callback.onSuccess(path);
    }

    @Override
    public void onError(String e) {
        callback.onError(e);
        // An AsyncTask can be executed only once, so a retry needs a new task.
        downloadTask = new FileDownloadTask();
        downloadTask.listener = this;
        if( !primaryTried ) {
            primaryTried = true;
            if( !exhausted ) {
                startDownload();
            }
        }
        else if( !exhausted ) {
            exhausted = true;
        }
    }

    public void startDownload() {
        if( exhausted ) {
            return;
        }
        if( primaryTried) {
            downloadTask.execute(primaryUrl, Shared.coversPath());
        }
        else {
            downloadTask.execute(fallbackUrl, Shared.coversPath());
        }
    }

    public AsyncTask.Status getDownloadStatus() {
        return downloadTask.getStatus();
    }

    /**
     * The CDN form replaces primaryUrl first, and the fallback is built from it. Both keep the
     * same last segment.
     */
    public void setSourceUrl(String url) {
        primaryUrl = url;
        useCdnUrl();
        updateFallbackUrl();
    }
}
