/*
 * Creates partial wake locks and records each one with its tag, so the locks still held can be
 * logged later. newWakeLock registers the lock under a lock on the shared map. logHeldWakeLocks
 * copies the map under the same lock, then checks which locks are held and logs them outside the
 * lock. Because the map has weak keys, a lock that is no longer referenced elsewhere drops out of
 * the record.
 */
package app.worker;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import androidx.work.Logger;

public abstract class WakeLocks {

    private static final String TAG = Logger.tagWithPrefix("WakeLocks");

    // Hold a reference to the locks so we know what is currently held
    private static final WeakHashMap<PowerManager.WakeLock, String> WAKE_LOCKS = new WeakHashMap<>();

    /**
     * Copies the map while holding its monitor, then iterates the copy. Slow logging and isHeld()
     * calls then happen outside the lock, and other threads can still register locks meanwhile.
     */
    public static void logHeldWakeLocks() {
        Map<PowerManager.WakeLock, String> copy = new HashMap<>();
        synchronized (WAKE_LOCKS) {
            copy.putAll(WAKE_LOCKS);
        }
        for (PowerManager.WakeLock wakeLock : copy.keySet()) {
            // Only locks that are currently held produce a warning; released locks stay recorded
            // but are skipped.
            if (wakeLock != null && wakeLock.isHeld()) {
                Logger.get().warning(TAG, String.format("WakeLock held for %s", copy.get(wakeLock)));
            }
        }
    }

    public static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager powerManager =
                (PowerManager) context.getApplicationContext().getSystemService(
                        Context.POWER_SERVICE);
        // For example, a tag of "sync" becomes "WorkManager: sync", and that full string is both
        // the platform tag and the logged name.
        String fullTag = "WorkManager: " + tag;
        // A partial wake lock keeps the CPU running while the screen may turn off. The lock is
        // only created here, and the caller must acquire and release it.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, fullTag);
        synchronized (WAKE_LOCKS) {
            // The put happens under the map's monitor, because WeakHashMap is not thread-safe and
            // logHeldWakeLocks reads it from other threads.
            WAKE_LOCKS.put(wakeLock, fullTag);
        }
        return wakeLock;
    }
}
