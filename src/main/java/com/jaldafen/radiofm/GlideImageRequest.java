package com.jaldafen.radiofm;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

/**
 * Typed request builder used by GlideRequestManager. Each override only calls the superclass and
 * casts the result, so a chained request keeps the GlideImageRequest type. The cast holds only
 * while the superclass returns this object or an object of the same class.
 */
public class GlideImageRequest extends com.bumptech.glide.l_2 implements Cloneable {


    /**
     * Package-private. In this code only GlideRequestManager.i creates it, passing its own fields
     * and the requested resource class.
     */
    GlideImageRequest(com.bumptech.glide.c_2 glide, com.bumptech.glide.m_2 requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public GlideImageRequest p0(v2.e_2 listener) {
        return (GlideImageRequest) super.p0(listener);
    }

    @Override
    public GlideImageRequest a(v2.a_2 options) {
        return (GlideImageRequest) super.a(options);
    }

    @Override
    public GlideImageRequest d() {
        return (GlideImageRequest) super.d();
    }

    @Override
    public GlideImageRequest clone() {
        // A typed clone lets one configured request be copied and adjusted while the copy stays
        // chainable.
        return (GlideImageRequest) super.clone();
    }

    @Override
    public GlideImageRequest f(Class clazz) {
        return (GlideImageRequest) super.f(clazz);
    }

    @Override
    public GlideImageRequest g(g2.j_2 strategy) {
        return (GlideImageRequest) super.g(strategy);
    }

    @Override
    public GlideImageRequest h() {
        return (GlideImageRequest) super.h();
    }

    @Override
    public GlideImageRequest j() {
        return (GlideImageRequest) super.j();
    }

    @Override
    public GlideImageRequest k(n2.o_2 key) {
        return (GlideImageRequest) super.k(key);
    }

    @Override
    public GlideImageRequest l(int resourceId) {
        return (GlideImageRequest) super.l(resourceId);
    }

    @Override
    public GlideImageRequest w0(com.bumptech.glide.l_2 thumbnail) {
        // The thumbnail may be any request of the base type. Only the returned builder is cast.
        return (GlideImageRequest) super.w0(thumbnail);
    }

    @Override
    public GlideImageRequest E0(File file) {
        return (GlideImageRequest) super.E0(file);
    }

    @Override
    public GlideImageRequest F0(Integer resourceId) {
        return (GlideImageRequest) super.F0(resourceId);
    }

    /**
     * Accepts any model object. The String, File and Integer overloads give narrower entry points.
     */
    @Override
    public GlideImageRequest G0(Object object) {
        return (GlideImageRequest) super.G0(object);
    }

    @Override
    public GlideImageRequest H0(String url) {
        return (GlideImageRequest) super.H0(url);
    }

    @Override
    public GlideImageRequest R() {
        return (GlideImageRequest) super.R();
    }

    @Override
    public GlideImageRequest S() {
        return (GlideImageRequest) super.S();
    }

    @Override
    public GlideImageRequest T() {
        return (GlideImageRequest) super.T();
    }

    @Override
    public GlideImageRequest U() {
        return (GlideImageRequest) super.U();
    }

    @Override
    public GlideImageRequest X(int retries) {
        return (GlideImageRequest) super.X(retries);
    }

    @Override
    public GlideImageRequest Y(
            int width, int height) {
        return (GlideImageRequest) super.Y(width, height);
    }

    @Override
    public GlideImageRequest Z(com.bumptech.glide.h_2 priority) {
        return (GlideImageRequest) super.Z(priority);
    }

    @Override
    public GlideImageRequest f0(
            e2.g_2 option, Object value) {
        return (GlideImageRequest) super.f0(option, value);
    }

    @Override
    public GlideImageRequest g0(
            e2.f_2 strategy) {
        return (GlideImageRequest) super.g0(strategy);
    }

    @Override
    public GlideImageRequest h0(float sizeMultiplier) {
        return (GlideImageRequest) super.h0(sizeMultiplier);
    }

    @Override
    public GlideImageRequest i0(boolean useAnimationPool) {
        return (GlideImageRequest) super.i0(useAnimationPool);
    }

    @Override
    public GlideImageRequest j0(Resources.Theme theme) {
        return (GlideImageRequest) super.j0(theme);
    }

    @Override
    public GlideImageRequest k0(
            e2.l_2 transformation) {
        return (GlideImageRequest) super.k0(transformation);
    }

    @Override
    public GlideImageRequest o0(boolean skipMemoryCache) {
        return (GlideImageRequest) super.o0(skipMemoryCache);
    }
}
