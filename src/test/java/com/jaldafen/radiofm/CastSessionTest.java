/*
 * Tests handing the stream over to Cast and back through the PlayServicesOnDevice shadow.
 * playOnThePhone starts a MainActivity and makes the active RadioPlayer play a station, and the
 * test then starts a session on the shared SessionManager. For a premium user, the stream URL
 * moves to the remote client and the phone stops playing until the session ends. For a free user,
 * the session carries no media and the phone keeps playing. tearDown ends any session and pauses
 * the screen before ending the process.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.DeviceAudio;
import host.PlayServicesOnDevice;

/** A Cast session, started and ended as the cast button does, with the main screen's session listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesOnDevice.class, DeviceAudio.class})
public class CastSessionTest {
    private SessionManager sessions;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        newPlayer();
        RadioManager.getInstance().loadLocalXML();
        shadowOf(Looper.getMainLooper()).idle();
        // The shared CastContext of the application. Its SessionManager is the same one the main
        // screen's listener watches.
        sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    @After
    public void tearDown() {
        // Ends any session before the screen is paused and the process ends; true asks the Cast
        // API to stop casting as well.
        sessions.endCurrentSession(true);
        if (screen != null) screen.pause();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
        endProcess();
    }

    private RadioPlayer playOnThePhone() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        RadioPlayer player = RadioPlayer.getActiveInstance();
        // A station may already be playing from the activity's start, so it is stopped before the
        // new selection.
        if (player.currentRadio != null) player.stopPlayback();
        player.selectRadio(RadioManager.getInstance().getRadioWithId("radiouno"));
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        return player;
    }

    @Test
    public void sessionTakesTheStreamAndItsEndBringsPlaybackBack() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        RadioPlayer player = playOnThePhone();

        sessions.startSession(null);
        RemoteMediaClient remote = sessions.getCurrentCastSession().getRemoteMediaClient();
        assertTrue(player.isCastConnected());
        // The remote must be given the same stream URL the phone was playing.
        assertEquals(player.currentRadio.streamUrl, remote.getMediaInfo().getContentId());
        assertFalse(player.audioPlayer.isPlaying());
        // The player's own state stays PLAYING even though the audio now plays on the remote.
        assertTrue(runUntil(() -> remote.isPlaying() && player.state == RadioPlayer.PlaybackState.PLAYING, 5000));

        sessions.endCurrentSession(true);
        assertFalse(player.isCastConnected());
        // Ending the session is expected to bring local audio back within 20000 ms.
        assertTrue(runUntil(() -> player.audioPlayer.isPlaying(), 20000));
    }

    @Test
    public void freeUserKeepsPlayingOnThePhone() throws Exception {
        RadioPlayer player = playOnThePhone();

        sessions.startSession(null);

        assertFalse(player.isCastConnected());
        // For a free user, the session exists but no media was loaded into it.
        assertNull(sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo());
        assertTrue(player.audioPlayer.isPlaying());
    }
}
