/*
 * Static wrappers around android.util.Log that share the single tag "Ads"; the private constructor
 * keeps the class from being instantiated.
 */
package app.adsutil;

import android.util.Log;

/**
 * The ads code's log: notices at info level, failures at warning level, errors at error level.
 */
public final class AdLog {
    private static final String TAG = "Ads";

    private AdLog() {
    }

    public static void logNotice(String message) {
        Log.i(TAG, message);
    }

    public static void logFailure(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    /**
     * Logs exactly as logFailure does, at warning level under the same tag.
     */
    public static void logRemoteFailure(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
