/*
 * Glide request manager that hands out GlideImageRequest builders and keeps only AppRequestOptions
 * as its default options. as builds the request directly, while asBitmap, asDrawable and the load
 * methods call the superclass and cast, relying on it to build through as.
 */
package com.jaldafen.radiofm;

import android.content.Context;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {

    public GlideRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
            com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideImageRequest as(
            Class clazz) {
        // glide and context are the inherited RequestManager fields, so the new builder shares
        // this manager's setup.
        return new GlideImageRequest(glide, this, clazz, context);
    }

    @Override
    public GlideImageRequest asBitmap() {
        return (GlideImageRequest) super.asBitmap();
    }

    @Override
    public GlideImageRequest asDrawable() {
        return (GlideImageRequest) super.asDrawable();
    }

    /**
     * A new name rather than an override, so RequestManager.load(File) stays as inherited and
     * returns the base builder type.
     */
    public GlideImageRequest loadFile(File file) {
        return (GlideImageRequest) super.load(file);
    }

    public GlideImageRequest loadResourceId(
                    Integer resourceId) {
        return (GlideImageRequest) super.load(resourceId);
    }

    @Override
    public GlideImageRequest load(
                    String string) {
        return (GlideImageRequest) super.load(string);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        // Options of another type are first copied into AppRequestOptions
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }
}
