package com.jaldafen.radiofm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.player.PlayerService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.DeviceAudio;
import standin.StandInServer;

/** Starts each playback test on a new player, with the stand-in server up and the bundled catalogue loaded. */
final class PlaybackTestSupport {

    static RadioPlayer newPlayer() throws Exception {
        StandInServer.ensureStarted();
        DeviceAudio.install();
        Application app = RuntimeEnvironment.getApplication();
        Shared.currentContext = app;
        Shared.currentActivity = null;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Field instance = RadioPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A new process: no receivers left from the previous test's screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        PlayerService.activePlayer = null;
        RadioManager.getInstance().loadLocalXML();
        shadowOf(Looper.getMainLooper()).idle();
        return RadioPlayer.getActiveInstance();
    }

    /** Ends the test's process: its player stops, so that its stream does not go on under the next tests. */
    static void endProcess() {
        if (RadioPlayer.getInstance() != null) RadioPlayer.getInstance().audioPlayer.stopPlayback();
    }

    static StationLogo station(String id, String url) {
        StationLogo station = new StationLogo();
        station.streamName = id;
        station.stationName = id;
        station.streamUrl = url;
        return station;
    }

    /** Runs the main thread in step with the clock (the player's own thread waits on it) until done. */
    static boolean runUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private PlaybackTestSupport() {}
}
