/*
 * Holds a radio station's stream URL, names, logo path and warning flags, and loads its logo.
 * Stream-based loading tries a cached file in Shared.coversPath(), then a bundled asset under
 * Logos/. Otherwise it starts a CoverImageLoader download, whose onSuccess redraws the bound list
 * holder if it still shows this station. loadInto uses Glide instead: a bundled asset at fixed
 * size, or a fallback chain of CDN, mirror and raw URL. Ad detection combines a stored flag with
 * RadioManager switches, and castability depends on the cast warning and the URL form.
 */
package com.jaldafen.radiofm;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StationLogo implements DownloadCallback {
    public String streamUrl;
    public String stationId;
    public String stationName;
    public String logoPath;
    /**
     * Warning flags start false and change only through the setters. The has* methods read them.
     */
    private boolean adWarning;
    private boolean problemWarning;
    private boolean temporaryWarning;
    private boolean castWarning;
    public Boolean favorite = false;
    public String categoryName = "";
    public String normalizedName = "";
    public boolean showLogo = true;
    /**
     * Created on first use in loadInto and reused afterwards.
     */
    com.bumptech.glide.RequestManager glideManager;
    /**
     * The holder that onSuccess redraws. If it is null, onSuccess does nothing, because the
     * exception is caught.
     */
    public StationListAdapter.StationViewHolder logoListener = null;
    public StationListAdapter.CompactViewHolder loadListener = null;
    /**
     * One task per station, reused for every download.
     */
    private CoverImageLoader downloadTask = new CoverImageLoader();
    public int playlistIndex = 0;
    public ArrayList playlistUrls;
    public boolean usesAlternativePlayer = false;

    public StationLogo() {
        adWarning = false;
        problemWarning = false;
        temporaryWarning = false;
        castWarning = false;
    }

    private boolean assetExists(String assetPath) {
        // Opening the asset is the existence test, and a failed open means absent.
        AssetManager assets = Shared.currentContext.getAssets();
        try {
            assets.open(assetPath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    // Cached cover first, then the bundled asset; otherwise starts a download.
    private InputStream openLogoStream() {
        try {
            // The file name is the part of logoPath after the last '/'. If
            // that character is absent, lastIndexOf gives -1 and the whole path is used.
            File file = new File(Shared.coversPath() + "/" + logoPath.substring(logoPath.lastIndexOf('/') + 1));
            // With no cached file, a bundled asset wins. Failing that, a download starts and null
            // is returned for now, so the caller falls back until onSuccess redraws.
            if (!file.exists()) {
                InputStream assetStream = Shared.inputStreamFromAsset("Logos/" + logoPath.substring(logoPath.lastIndexOf('/') + 1));
                if (assetStream != null) {
                    return assetStream;
                }
                // Skips starting another download while one is running for this station.
                if (downloadTask.getDownloadStatus() != AsyncTask.Status.RUNNING) {
                    downloadTask.setSourceUrl(logoPath);
                    downloadTask.callback = this;
                    downloadTask.startDownload();
                }
                return null;
            }
            return new FileInputStream(file);
        } catch (Exception ignored) {
            return null;
        }
    }

    private String logoAssetPath() {
        // Uses the same file-name rule as openLogoStream, under the Logos/ asset folder.
        return "Logos/" + logoPath.substring(logoPath.lastIndexOf('/') + 1);
    }

    @Override
    public void onError(String message) {
    }

    public String getAssetLogoUrl() {
        String assetPath = logoAssetPath();
        if (assetExists(assetPath)) {
            return "file:///android_asset/" + assetPath;
        }
        return null;
    }

    public Bitmap loadBitmap() {
        // The stream is always closed. If no stream is available or decoding throws, the default
        // station drawable is decoded instead.
        InputStream logoStream = this.getLogoStream();
        if (logoStream != null) {
            try {
                return BitmapFactory.decodeStream(logoStream);
            } catch (Exception ex) {
                Log.d("LOGO", "Error: " + ex.getLocalizedMessage());
            } finally {
                try {
                    logoStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return BitmapFactory.decodeResource(Shared.currentContext.getResources(), R.drawable.ic_station_default);
    }

    public boolean isCastable() {
        if (this.hasCastWarning()) {
            return false;
        }
        // A cast warning makes the station not castable. Otherwise only URLs starting with "http:"
        // and ending in .m3u or .m3u8 are refused, and the same playlist over "https:" passes.
        return !this.streamUrl.startsWith("http:") || (!this.streamUrl.endsWith(".m3u") && !this.streamUrl.endsWith(".m3u8"));
    }

    public InputStream getLogoStream() {
        return this.openLogoStream();
    }

    public boolean hasAdWarning() {
        // The host matches apply only while the matching RadioManager switch is on. A null
        // streamUrl falls through to the adWarning flag.
        if (RadioManager.getInstance().streamTheWorld && this.streamUrl != null && this.streamUrl.contains("streamtheworld")) {
            return true;
        }
        if (RadioManager.getInstance().zeno && this.streamUrl != null && this.streamUrl.contains("zeno")) {
            return true;
        }
        return this.adWarning;
    }

    public boolean hasProblemWarning() {
        return this.problemWarning;
    }

    public boolean hasTemporaryWarning() {
        return this.temporaryWarning;
    }

    public boolean hasCastWarning() {
        return this.castWarning;
    }

    public void loadInto(ImageView view) {
        if (glideManager == null) {
            this.glideManager = com.bumptech.glide.Glide.with(Shared.currentContext);
        }
        String assetLogoUrl = this.logoAssetPath();
        // Cancels any earlier request on this view, so a recycled view does not get a stale logo.
        glideManager.clear(view);
        // Bundled logos load from assets at 200x200. Other logos try the CDN URL, then the
        // mirror URL, then logoPath itself, and only that last request carries a default
        // resource.
        if (assetExists(assetLogoUrl)) {
            // Asset loads skip Glide's disk cache. Remote loads cache both the source and the
            // transformed images, sized to the current display option's icon size.
            String assetUrl = this.getAssetLogoUrl();
            (glideManager.load(assetUrl))
                    .override(200, 200)
                    .centerCrop()
                    .dontAnimate()
                    .dontTransform()
                    .useAnimationPool(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        } else {
            (glideManager.load(CoverImageLoader.buildCdnUrl(this.logoPath)))
                    .error(glideManager.load(CoverImageLoader.buildMirrorUrl(this.logoPath))
                            .error((glideManager.load(this.logoPath)).error(R.drawable.ic_station_error)))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override((int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize()))
                    .into(view);
        }
    }

    @Override
    public void onSuccess(String sourcePath) {
        try {
            // Redraws only when the holder still shows this station, so a recycled holder keeps
            // its new station's logo.
            if (logoListener.boundItem == this) {
                Bitmap bitmap = loadBitmap();
                logoListener.logoImage.setImageBitmap(bitmap);
            }
        } catch (Exception ignored) {
        }
    }

    public void setAdWarning(boolean adWarning) {
        this.adWarning = adWarning;
    }

    public void setProblemWarning(boolean problemWarning) {
        this.problemWarning = problemWarning;
    }

    public void setTemporaryWarning(boolean temporaryWarning) {
        this.temporaryWarning = temporaryWarning;
    }

    public void setCastWarning(boolean castWarning) {
        this.castWarning = castWarning;
    }
}
