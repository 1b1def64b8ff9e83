/*
 * Hands Glide's setup to the app's MyAppGlideModule. Options, components and the manifest-parsing
 * choice are all delegated to the one instance created with this object. It excludes no modules
 * and makes Glide create GlideRequestManager objects as its request managers.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.jaldafen.radiofm.GlideRequestManager;
import com.jaldafen.radiofm.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module that Glide's annotation processor would generate for MyAppGlideModule (Glide finds it
 * by this name). Its factory makes the app's GlideRequestManager, which ImageLoader.with casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    /**
     * Glide calls this Context constructor by reflection; the context is not kept.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's build method, so every request manager that
        // Glide makes is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
