/*
 * Resets the static state that a real new process would start without, because the test JVM keeps
 * statics from one test to the next. fresh() stops leftover Timer threads and the old player,
 * nulls singleton fields through reflection, and clears tab stacks, flags and MainActivity's
 * first-start statics. freshWithoutScreen builds on that for starts with no activity. waitFor
 * advances the main looper in 20 ms steps, kept in step with wall time. localReceiversOf reads
 * LocalBroadcastManager's private receiver map to count the receivers a class has registered.
 */
package com.jaldafen.radiofm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.player.PlayerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: each test is a new start of the app, and one wait that keeps the app's clock in step with real time. */
public final class AppProcess {

    private AppProcess() {
    }

    /** A new process, with the stand-in server up: the statics that outlive an activity begin empty. */
    public static void fresh() {
        StandInServer.ensureStarted();
        endEarlierTimers();
        // Playback is stopped while the old player can still be reached, before its static field
        // is cleared.
        if (RadioPlayer.getInstance() != null) RadioPlayer.getInstance().audioPlayer.stopPlayback();
        ReflectionHelpers.setStaticField(RadioPlayer.class, "instance", null);
        PlayerService.activePlayer = null;
        // With mInstance null, the next LocalBroadcastManager.getInstance builds a new bus, so
        // receivers registered in earlier tests no longer get broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RadioBrowserClient.class, "instance", null);
        ReflectionHelpers.setStaticField(CustomPhoneStateReceiver.class, "callStateListener", null);
        newTabStacks();
        Shared.currentCategory = null;
        Shared.openCategory = null;
        Shared.isSearching = false;
        Shared.isReloading = false;
        FavoritesFragment.isEditing = false;
        DisplayOptionManager.currentOption = DisplayOptionManager.DisplayOption.LIST;
        ReflectionHelpers.setStaticField(MainActivity.class, "lastSelectedItemId", 0);
        // These three MainActivity statics are set back to false so the next activity sees them
        // unset.
        for (String flag : new String[] {"isXmlLoaded", "isInitialRadioPlayed", "isSessionChecked"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, flag, false);
        }
    }

    /**
     * The timers that an earlier start left (java.util.Timer threads, e.g. the ads' retry a minute after a failed load)
     * end with it, as Timer.cancel() ends them: a new process has none, and they would run against this start's state.
     */
    private static void endEarlierTimers() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by class name, because java.util.TimerThread is package-private
            // and cannot be named in code.
            if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
            Object queue = ReflectionHelpers.getField(thread, "queue");
            // This holds the queue's own lock, as Timer does. Clearing newTasksMayBeScheduled and
            // the queue, then calling notify, wakes a thread waiting on the queue so its loop
            // finds no work and ends.
            synchronized (queue) {
                ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
                ReflectionHelpers.callInstanceMethod(queue, "clear");
                queue.notify();
            }
        }
    }

    /** A new process started by a service, the widget or a timer, before any screen: the app's context is the application. */
    public static void freshWithoutScreen() {
        fresh();
        // The application becomes the current context, and no activity is set.
        Shared.currentContext = RuntimeEnvironment.getApplication();
        Shared.currentActivity = null;
        allowNotificationsAndBackground();
    }

    /** Each of the five tabs starts with an empty back stack, as in a new process. */
    public static void newTabStacks() {
        Shared.nationalFragmentsController = new FragmentStack("nacionales");
        Shared.internationalFragmentsController = new FragmentStack("internacionales");
        Shared.localsFragmentsController = new FragmentStack("locales");
        Shared.favoritesFragmentsController = new FragmentStack("favoritos");
        Shared.settingsFragmentsController = new FragmentStack("ajustes");
    }

    /** A phone where the user has let the app notify and run in the background. */
    public static void allowNotificationsAndBackground() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Runs the main thread until done, for at most maxMillis of the app's clock, never faster than real time. */
    public static boolean waitFor(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        // done is checked before every step, so the loop stops early. There are at most maxMillis
        // / 20 steps; for example, 5000 gives 250.
        for (long t = 20; t <= maxMillis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // ahead is how far the looper's clock has run past wall time. If step t = 100 is
            // reached after 60 ms of real time, it sleeps 40 ms, which gives work done off the
            // looper real time to finish.
            long ahead = start + t - System.currentTimeMillis();
            if (ahead > 0) Thread.sleep(ahead);
        }
        // One last check, so a condition met during the final step still counts.
        return done.getAsBoolean();
    }

    /** How many receivers of the owner's class (its own or its inner classes) the local broadcast bus holds now. */
    public static long localReceiversOf(Class<?> owner) {
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        // Inner and anonymous receivers are named like Owner$1. Matching the exact name or the
        // name plus "$" counts them without counting other classes whose names only start the same
        // way.
        return receivers.keySet().stream().map(r -> r.getClass().getName())
                .filter(name -> name.equals(owner.getName()) || name.startsWith(owner.getName() + "$")).count();
    }
}
