// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the
// registry: the shared context, with the options of the app's OptionsProvider (manifest meta-data) and the
// session manager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();
    private final CastOptions castOptions;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext(readOptions(context.getApplicationContext()));
        return instance;
    }

    public static synchronized Task<CastContext> getSharedInstance(Context context, Executor executor) {
        if (instance != null) return Tasks.forResult(instance);
        return Tasks.call(executor, () -> getSharedInstance(context));
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    private static CastOptions readOptions(Context appContext) {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            String providerName = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            // Without the meta-data entry this falls back to empty options, where the SDK throws
            // IllegalStateException asking for the OptionsProvider entry.
            if (providerName == null) return new CastOptions.Builder().build();
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(appContext);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }
}
