package com.jaldafen.radiofm;

import android.content.Context;

import java.io.File;

/**
 * Request manager that hands out GlideImageRequest builders, so callers get the app's typed
 * request chain.
 */
public class GlideRequestManager extends com.bumptech.glide.m_2 {

    public GlideRequestManager(com.bumptech.glide.c_2 glide, com.bumptech.glide.manager.j_2 lifecycle,
            com.bumptech.glide.manager.o_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideImageRequest i(
            Class clazz) {
        // The casts in the other load methods hold only if the superclass builds its requests
        // through this method.
        return new GlideImageRequest(l, this, clazz, m);
    }

    @Override
    public GlideImageRequest j() {
        return (GlideImageRequest) super.j();
    }

    @Override
    public GlideImageRequest k() {
        return (GlideImageRequest) super.k();
    }

    public GlideImageRequest loadFile(File file) {
        return (GlideImageRequest) super.r(file);
    }

    public GlideImageRequest loadResourceId(
                    Integer resourceId) {
        return (GlideImageRequest) super.s(resourceId);
    }

    @Override
    public GlideImageRequest t(
                    String string) {
        return (GlideImageRequest) super.t(string);
    }

    @Override
    protected void y(v2.f_2 toSet) {
        // Options of another type are first copied into AppRequestOptions
        if (toSet instanceof AppRequestOptions) {
            super.y(toSet);
        } else {
            super.y(new AppRequestOptions().a(toSet));
        }
    }
}
