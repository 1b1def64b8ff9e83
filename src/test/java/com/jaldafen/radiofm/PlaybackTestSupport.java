/*
 * Gives playback tests a player in a freshly reset process, a main screen over that player, a way
 * to step the main looper in real time, and reflective access to a media session's callback. Each
 * test must call newPlayer first. It resets the process, installs the audio shadow, loads the
 * local catalogue and drains the main looper before it fetches the active player. The static
 * screen field links mainScreen to endProcess, which tears down any screen that was built and
 * stops the player's audio so that nothing carries into the next test.
 */
package com.jaldafen.radiofm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.DeviceAudio;

/** Starts each playback test on a new player, with the stand-in server up and the bundled catalogue loaded. */
final class PlaybackTestSupport {
    /**
     * Set only by mainScreen and cleared by endProcess; null means there is no screen to tear
     * down.
     */
    private static ActivityController<MainActivity> screen;

    static RadioPlayer newPlayer() throws Exception {
        AppProcess.freshWithoutScreen();
        DeviceAudio.install();
        RadioManager.getInstance().loadLocalXML();
        // Drains the tasks that the catalogue load posted to the main looper, so the active player
        // exists and sees the stations before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return RadioPlayer.getActiveInstance();
    }

    /** Ends the test's process: its player stops, so that its stream does not go on under the next tests. */
    static void endProcess() {
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
        // getInstance is checked first because a test may end before any player was made.
        if (RadioPlayer.getInstance() != null) RadioPlayer.getInstance().audioPlayer.stopPlayback();
    }

    static StationLogo station(String id, String url) {
        StationLogo station = new StationLogo();
        station.stationId = id;
        station.stationName = id;
        station.streamUrl = url;
        return station;
    }

    /** Runs the main thread in step with the clock (the player's own thread waits on it) until done. */
    static boolean runUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        // Each 20 ms step moves the looper clock forward and also sleeps 20 ms of wall time, so a
        // maxMillis of 500 gives at most 25 steps. The condition is checked once more after the
        // loop, so a success on the last step still returns true.
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The launcher's main screen over the test's player, its catalogue shown. */
    static MainActivity mainScreen() throws InterruptedException {
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        View content = screen.get().findViewById(R.id.content_layout);
        // The result of the wait is ignored: if the content stays hidden for 10 s, the screen is
        // returned anyway.
        runUntil(() -> content.getVisibility() == View.VISIBLE, 10000);
        return screen.get();
    }

    /** A session's callback: the system's session service, which Robolectric does not run, hands controllers' and buttons' calls to it. */
    static MediaSessionCompat.Callback sessionCallback(Object owner) throws Exception {
        Field sessionField = owner.getClass().getDeclaredField("mediaSession");
        sessionField.setAccessible(true);
        // Reaches through the compat wrapper's mImpl field to the inner object that holds the
        // registered callback; owner must declare a field named mediaSession.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object session = impl.get(sessionField.get(owner));
        Method getCallback = session.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        return (MediaSessionCompat.Callback) getCallback.invoke(session);
    }

    private PlaybackTestSupport() {}
}
