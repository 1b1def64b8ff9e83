/*
 * Request builder for Glide loads whose overrides each call the RequestBuilder method and cast the
 * result back to this class, so load, listener, option and transformation calls can be chained in
 * any order while keeping this type. GlideRequestManager creates it in as. Its asBitmap,
 * asDrawable and load methods cast their superclass results to this class, relying on those
 * results being built through as.
 */
package com.jaldafen.radiofm;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

public class GlideImageRequest extends com.bumptech.glide.RequestBuilder implements Cloneable {


    /**
     * Package-private. In this code only GlideRequestManager.as creates it, passing its own fields
     * and the requested resource class.
     */
    GlideImageRequest(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public GlideImageRequest listener(com.bumptech.glide.request.RequestListener listener) {
        // The listener is handed to RequestBuilder as given; how it combines with listeners set
        // earlier is up to the superclass.
        return (GlideImageRequest) super.listener(listener);
    }

    @Override
    public GlideImageRequest apply(com.bumptech.glide.request.BaseRequestOptions options) {
        return (GlideImageRequest) super.apply(options);
    }

    @Override
    public GlideImageRequest centerCrop() {
        return (GlideImageRequest) super.centerCrop();
    }

    @Override
    public GlideImageRequest clone() {
        // The cast holds because the copy keeps the runtime class of this builder, as copies made
        // through Object.clone do.
        return (GlideImageRequest) super.clone();
    }

    @Override
    public GlideImageRequest decode(Class clazz) {
        return (GlideImageRequest) super.decode(clazz);
    }

    @Override
    public GlideImageRequest diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideImageRequest) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideImageRequest dontAnimate() {
        // Turns off the transition for this load while keeping the builder type.
        return (GlideImageRequest) super.dontAnimate();
    }

    @Override
    public GlideImageRequest dontTransform() {
        return (GlideImageRequest) super.dontTransform();
    }

    @Override
    public GlideImageRequest signature(com.bumptech.glide.load.Key key) {
        return (GlideImageRequest) super.signature(key);
    }

    @Override
    public GlideImageRequest error(int resourceId) {
        return (GlideImageRequest) super.error(resourceId);
    }

    @Override
    public GlideImageRequest error(com.bumptech.glide.RequestBuilder errorBuilder) {
        // The error request may be any request of the base type. Only the returned builder is cast.
        return (GlideImageRequest) super.error(errorBuilder);
    }

    @Override
    public GlideImageRequest load(File file) {
        // The load overloads are picked by the argument's static type. A String variable reaches
        // load(String), while the same string held in an Object variable reaches load(Object).
        return (GlideImageRequest) super.load(file);
    }

    @Override
    public GlideImageRequest load(Integer resourceId) {
        // Integer is the boxed type, so a null reference typed as Integer still selects this
        // overload.
        return (GlideImageRequest) super.load(resourceId);
    }

    @Override
    public GlideImageRequest load(Object object) {
        return (GlideImageRequest) super.load(object);
    }

    @Override
    public GlideImageRequest load(String url) {
        return (GlideImageRequest) super.load(url);
    }

    @Override
    public GlideImageRequest optionalCenterCrop() {
        return (GlideImageRequest) super.optionalCenterCrop();
    }

    @Override
    public GlideImageRequest optionalCenterInside() {
        return (GlideImageRequest) super.optionalCenterInside();
    }

    @Override
    public GlideImageRequest optionalCircleCrop() {
        return (GlideImageRequest) super.optionalCircleCrop();
    }

    @Override
    public GlideImageRequest optionalFitCenter() {
        return (GlideImageRequest) super.optionalFitCenter();
    }

    @Override
    public GlideImageRequest override(int size) {
        // One size stands for both sides: override(100) asks for the same 100 by 100 target as
        // override(100, 100).
        return (GlideImageRequest) super.override(size);
    }

    @Override
    public GlideImageRequest override(
            int width, int height) {
        return (GlideImageRequest) super.override(width, height);
    }

    @Override
    public GlideImageRequest priority(com.bumptech.glide.Priority priority) {
        return (GlideImageRequest) super.priority(priority);
    }

    @Override
    public GlideImageRequest set(
            com.bumptech.glide.load.Option option, Object value) {
        // As in AppRequestOptions, the raw Option type leaves the value type unchecked at compile
        // time.
        return (GlideImageRequest) super.set(option, value);
    }

    @Override
    public GlideImageRequest format(
            com.bumptech.glide.load.DecodeFormat strategy) {
        return (GlideImageRequest) super.format(strategy);
    }

    @Override
    public GlideImageRequest sizeMultiplier(float sizeMultiplier) {
        return (GlideImageRequest) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideImageRequest useAnimationPool(boolean useAnimationPool) {
        return (GlideImageRequest) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public GlideImageRequest theme(Resources.Theme theme) {
        return (GlideImageRequest) super.theme(theme);
    }

    @Override
    public GlideImageRequest transform(
            com.bumptech.glide.load.Transformation transformation) {
        return (GlideImageRequest) super.transform(transformation);
    }

    @Override
    public GlideImageRequest skipMemoryCache(boolean skipMemoryCache) {
        return (GlideImageRequest) super.skipMemoryCache(skipMemoryCache);
    }
}
