/*
 * Plays stations through a RadioPlayer taken from a freshly reset process, then checks its states,
 * retries, favourites, reconnecting and error counting, along with the main screen's volume and
 * delay controls. Each test starts with newPlayer and ends with endProcess. It waits on the player
 * through runUntil, which moves the main looper and real time forward together because the
 * player's own thread runs separately. The audio and media player shadows named in Config replace
 * the device's audio classes, and the local server's received list records each request the player
 * makes.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.mainScreen;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static com.jaldafen.radiofm.PlaybackTestSupport.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.DeviceAudio;
import host.DeviceMediaPlayer;
import standin.StandInServer;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudio.class, DeviceMediaPlayer.class})
public class RadioPlayerTest {
    // Base URL for the local server's streams; tests append paths such as /stream/radiouno.wav.
    private static final String STREAMS = "https://streams.radio-vendor.example";
    private RadioPlayer player;

    @Before
    public void setUp() throws Exception {
        // A new player for every test; the lambdas passed to runUntil read this field.
        player = newPlayer();
    }

    @After
    public void tearDown() {
        endProcess();
    }

    @Test
    public void stationPlaysFromItsUrlAndShowsTheStreamTitle() throws Exception {
        player.selectRadio(station("radiouno", STREAMS + "/stream/radiouno.wav"));

        // Waits up to 20 s of stepped time for both PLAYING and a non-null now-playing title.
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING && player.getNowPlayingTitle() != null, 20000));
        assertTrue(player.audioPlayer.isPlaying());
    }

    @Test
    public void stationOnTheAlternativePlayerPlaysThroughTheDevicesMediaPlayer() throws Exception {
        StationLogo station = RadioManager.getInstance().getRadioWithId("atlanticpop");
        // The catalogue entry must carry the alternative-player flag, or this test would only
        // cover the normal path.
        assertTrue(station.usesAlternativePlayer);
        player.selectRadio(station);

        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        assertTrue(player.audioPlayer.isPlaying());
        // The server log shows that the station's own URL was fetched.
        assertTrue(StandInServer.received().contains("GET https://streams.radio-vendor.example/stream/atlanticpop.wav"));
    }

    @Test
    public void stopEndsPlayback() throws Exception {
        player.selectRadio(station("radiouno", STREAMS + "/stream/radiouno.wav"));
        runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000);

        player.stopPlayback();
        // A condition that is never true turns runUntil into a 500 ms pause, which gives the stop
        // time to reach the player's thread.
        runUntil(() -> false, 500);

        assertEquals(RadioPlayer.PlaybackState.STOP, player.state);
        assertNull(player.currentRadio);
        assertFalse(player.audioPlayer.isPlaying());
    }

    @Test
    public void nextFavoriteWrapsAround() throws Exception {
        StationLogo first = station("radiouno", STREAMS + "/stream/radiouno.wav");
        StationLogo second = station("musicaviva", STREAMS + "/stream/musicaviva.wav");
        // The favourites hold first, then second, so moving on from second wraps back to first.
        RadioManager.getInstance().toggleFavorite(first);
        RadioManager.getInstance().toggleFavorite(second);
        player.selectRadio(first);

        player.nextFavorite();
        assertSame(second, player.currentRadio);
        player.nextFavorite();
        assertSame(first, player.currentRadio);
    }

    @Test
    public void untrustedHttpsIsRetriedOverHttp() throws Exception {
        // Starts from an https URL; reaching PLAYING within 30 s is the test's evidence of the
        // http retry.
        player.selectRadio(station("ondacentral", "https://legacy.radio-vendor.example/stream/ondacentral.wav"));

        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 30000));
    }

    @Test
    public void playlistUrlFallsBackToTheStreamsItLists() throws Exception {
        StationLogo playlist = station("cadenasur", STREAMS + "/playlist/cadenasur.pls");
        player.selectRadio(playlist);

        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 30000));
        // playlistUrls is filled with the streams read from the .pls file.
        assertFalse(playlist.playlistUrls.isEmpty());
    }

    private static int fetches(String url) {
        // Synchronized on the list itself because the server thread may append to it while it is
        // being counted.
        synchronized (StandInServer.received()) {
            return Collections.frequency(StandInServer.received(), "GET " + url);
        }
    }

    @Test
    public void reconnectFetchesTheSameStationAgain() throws Exception {
        String url = STREAMS + "/stream/radiouno.wav";
        StationLogo radio = station("radiouno", url);
        player.selectRadio(radio);
        runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000);
        // Counted before reconnecting, so the later check requires at least one new GET of the
        // same URL.
        int fetched = fetches(url);

        player.restartCurrentRadio();

        assertTrue(runUntil(() -> fetches(url) > fetched && player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        // The current station is still the same object after the restart.
        assertSame(radio, player.currentRadio);
    }

    @Test
    public void errorsOnFiveStationsInARowSuggestRestartingTheDevice() throws Exception {
        for (int i = 1; i <= 5; i++) {
            player.selectRadio(station("apagada" + i, STREAMS + "/stream/apagada" + i + ".wav"));
            // A foreground activity is set only before the fifth station, so the dialog has a
            // screen to appear on.
            if (i == 5) Shared.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.ERROR, 20000));
        }

        // The restart suggestion must appear within 2 s of the fifth error.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
        assertEquals("Reinicia el dispositivo", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    private static String text(MainActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void volumeBarSetsAndKeepsTheVolumeAndAMutedPhoneShowsInTheStatus() throws Exception {
        MainActivity activity = mainScreen();
        player.selectRadio(RadioManager.getInstance().getRadioWithId("radiouno"));
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));

        SeekBar bar = activity.findViewById(R.id.seekVolume);
        // Calls the listener directly with fromUser true; progress 35 on the bar gives a volume of
        // 0.35.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 35, true);
        assertEquals(0.35f, player.audioPlayer.getVolume(), 0.001f);
        // A new MusicPlayer also reads 0.35, so the volume outlives this player object.
        assertEquals(0.35f, new MusicPlayer().getVolume(), 0.001f);

        // The mute is followed by a change notice on the system settings URI so that settings
        // observers hear of it; 200 ms then run before the status is read.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        runUntil(() -> false, 200);
        assertEquals(activity.getString(R.string.stopping), text(activity, R.id.status_text));
    }

    @Test
    public void delayPanelHoldsThePlayerForTheChosenSecondsThenPlays() throws Exception {
        MainActivity activity = mainScreen();
        player.selectRadio(RadioManager.getInstance().getRadioWithId("radiouno"));
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));

        activity.findViewById(R.id.button_delay).performClick();
        View up = activity.findViewById(R.id.delayup_button);
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            // Each press is a DOWN and UP pair at the same instant, and three presses raise the
            // delay from 0 to 3.
            up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        assertEquals("3", text(activity, R.id.delay_text));
        activity.findViewById(R.id.delay_apply_button).performClick();

        runUntil(() -> false, 200);
        // After 200 ms the player is holding the stream for the 3 s delay, and it must play within
        // 5 s more.
        assertEquals(RadioPlayer.PlaybackState.DELAYING, player.state);
        assertTrue(text(activity, R.id.now_playing_title).startsWith("Aplicando retardo: "));
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 5000));
        assertEquals(activity.getString(R.string.delay_text, 3), text(activity, R.id.status_text));

        // Another station ends the delay and is played once: Frequent counts it once.
        int played = timesPlayed("worldone");
        player.selectRadio(RadioManager.getInstance().getRadioWithId("worldone"));
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        // Selecting another station resets the delay to 0.
        assertEquals(0, player.getDelaySeconds());
        assertEquals(played + 1, timesPlayed("worldone"));
    }

    private static int timesPlayed(String id) {
        // 0 when the station has never been counted.
        for (RadioManager.FavoriteReg played : RadioManager.getInstance().frequent_favoritesIds) if (played.id.equals(id)) return played.count;
        return 0;
    }

    @Test
    public void stationPlaysWhileAScreenWithoutThePlayerIsUp() throws Exception {
        // A plain Activity without the player's views is in front, so playback must not depend on
        // MainActivity.
        Shared.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        player.selectRadio(station("radiouno", STREAMS + "/stream/radiouno.wav"));

        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
    }
}
