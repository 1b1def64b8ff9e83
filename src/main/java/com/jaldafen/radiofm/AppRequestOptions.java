package com.jaldafen.radiofm;

import android.content.res.Resources;

/**
 * Options subclass whose overrides only call the superclass and cast the result, so chained option
 * calls keep the AppRequestOptions type. GlideRequestManager.y turns option objects of any other
 * type into this class.
 */
public final class AppRequestOptions extends v2.f_2 implements Cloneable {

    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions Y(int width, int height) {
        return (AppRequestOptions) super.Y(width, height);
    }

    @Override
    public AppRequestOptions Z(com.bumptech.glide.h_2 priority) {
        return (AppRequestOptions) super.Z(priority);
    }

    @Override
    public AppRequestOptions f0(e2.g_2 option, Object value) {
        return (AppRequestOptions) super.f0(option, value);
    }

    @Override
    public AppRequestOptions g0(e2.f_2 strategy) {
        return (AppRequestOptions) super.g0(strategy);
    }

    @Override
    public AppRequestOptions h0(float sizeMultiplier) {
        return (AppRequestOptions) super.h0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions i0(boolean useAnimationPool) {
        return (AppRequestOptions) super.i0(useAnimationPool);
    }

    @Override
    public AppRequestOptions j0(Resources.Theme theme) {
        return (AppRequestOptions) super.j0(theme);
    }

    @Override
    public AppRequestOptions k0(e2.l_2 transformation) {
        return (AppRequestOptions) super.k0(transformation);
    }

    @Override
    public AppRequestOptions o0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.o0(skipMemoryCache);
    }

    /**
     * GlideRequestManager.y calls this on a fresh instance to take over options of another type.
     */
    @Override
    public AppRequestOptions a(v2.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions clone() {
        // A typed clone lets a copied option set be changed and chained without a cast at the call
        // site.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class clazz) {
        return (AppRequestOptions) super.f(clazz);
    }

    @Override
    public AppRequestOptions g(g2.j_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public AppRequestOptions k(n2.o_2 key) {
        return (AppRequestOptions) super.k(key);
    }

    @Override
    public AppRequestOptions l(int resourceId) {
        return (AppRequestOptions) super.l(resourceId);
    }
}
