/*
 * Narrows Glide's request-option methods to this subclass: each override calls the superclass and
 * casts what comes back, so a chain of option calls does not need a cast at the call site. A cast
 * succeeds only while the superclass method returns this object or a copy with the same runtime
 * class; any other object would throw ClassCastException at that step of the chain.
 */
package com.jaldafen.radiofm;

import android.content.res.Resources;

/**
 * Options subclass whose overrides only call the superclass and cast the result, so chained option
 * calls keep the AppRequestOptions type. GlideRequestManager.setRequestOptions turns option objects of any other
 * type into this class.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions optionalCenterCrop() {
        // A chain such as optionalCenterCrop().override(200, 100).priority(p) keeps the static
        // type AppRequestOptions throughout; every other override here repeats the same
        // call-and-cast pattern.
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        // Option and value arrive as raw types, so nothing here checks at compile time that the
        // value suits the option.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions format(com.bumptech.glide.load.DecodeFormat strategy) {
        return (AppRequestOptions) super.format(strategy);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions transform(com.bumptech.glide.load.Transformation transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * GlideRequestManager.setRequestOptions calls this on a fresh instance to take over options of another type.
     */
    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions lock() {
        // The locked object comes back with this type, so it can still be kept in an
        // AppRequestOptions field or variable.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so a copy made through it is an AppRequestOptions
        // and the cast holds.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    public AppRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions error(int resourceId) {
        // The resource id is handed on as given; no check on it is made here.
        return (AppRequestOptions) super.error(resourceId);
    }
}
