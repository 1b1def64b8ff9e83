/*
 * Holds one Handler bound to the main Looper, created when the class loads; code posted to it runs
 * on the main thread.
 */
package app.adsutil;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts the ads code's callbacks to the main thread.
 */
public final class UiThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private UiThread() {
    }
}
