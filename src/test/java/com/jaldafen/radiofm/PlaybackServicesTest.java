/*
 * Checks the ways RadioPlayer is controlled from outside the screen: notification service actions,
 * widget clicks, the sleep timer, the equalizer against the premium state, media buttons, phone
 * calls, and system broadcasts for unplugging, total silence and car mode. The tests run with
 * DeviceAudio as a Robolectric shadow. setUp makes a player through PlaybackTestSupport, selects
 * Radio Uno's stream and waits up to 20 seconds for PLAYING, so every test starts from live
 * playback. tearDown ends the process afterwards.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.mainScreen;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static com.jaldafen.radiofm.PlaybackTestSupport.sessionCallback;
import static com.jaldafen.radiofm.PlaybackTestSupport.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import host.DeviceAudio;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import app.settings.AutoSettings;

import radio.equalizer.EqualizerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class PlaybackServicesTest {
    /**
     * The player that setUp starts; tests read its state and currentRadio.
     */
    private RadioPlayer player;

    @Before
    public void setUp() throws Exception {
        player = newPlayer();
        player.selectRadio(station("radiouno", "https://streams.radio-vendor.example/stream/radiouno.wav"));
        runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000);
    }

    @After
    public void tearDown() {
        endProcess();
    }

    private Intent action(String name) {
        // Each action is the app's action prefix plus a name, sent to the service explicitly.
        return new Intent(RuntimeEnvironment.getApplication(), NotificationPlayerService.class).setAction("com.jaldafen.radiofm.action." + name);
    }

    @Test
    public void notificationShowsTheStationAndItsButtonsControlThePlayer() throws Exception {
        // The startforeground action makes the service post its foreground notification.
        ServiceController<NotificationPlayerService> service = Robolectric.buildService(NotificationPlayerService.class, action("startforeground")).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The play action on a playing station leaves it PAUSED.
        service.withIntent(action("play")).startCommand(0, 2);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);

        service.withIntent(action("stop")).startCommand(0, 3);
        assertEquals(RadioPlayer.PlaybackState.STOP, player.state);
    }

    @Test
    public void widgetCategoryOpensTheAppOnThatCategory() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creates a widget instance from the radio_widget layout so its views can be clicked.
        int id = widgets.createWidget(RadioWidget.class, R.layout.radio_widget);

        widgets.getViewFor(id).findViewById(R.id.radio_local).performClick();

        // The click's intent has the same openFromWidget action and open extra that MainActivity
        // handles for widget launches.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), opened.getComponent());
        assertEquals("openFromWidget" + RadioManager.RadioCategory.LOCAL.getCode(), opened.getAction());
        assertEquals(RadioManager.RadioCategory.LOCAL.getCode(), opened.getIntExtra("open", -1));
    }

    @Test
    public void sleepTimerStopsPlaybackWhenDue() throws Exception {
        // The sleep timer runs with a current activity set in Shared.
        Shared.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar due = Calendar.getInstance();
        // Due two seconds ahead, passed as hour, minute and second.
        due.add(Calendar.SECOND, 2);

        SleepTimer.getInstance().setTimerAt(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), due.get(Calendar.SECOND));

        // Waits up to 60 seconds for the stop.
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.STOP, 60000));
    }

    @Test
    public void equalizerPresetSetsItsBandsAndTheEndOfTheSubscriptionFlattensThem() {
        EqualizerManager equalizer = EqualizerManager.getInstance();
        // Index 1 of the presets is the bass preset, named Bajos.
        EqualizerManager.Preset bass = equalizer.getPresets().get(1);
        // Presets are a paid option, so the test grants premium first.
        PurchaseManager.getInstance().setPremiumState(PurchaseManager.PremiumState.PREMIUM, true);

        equalizer.applyPreset(bass);

        // The preset's five band levels, the highest on the lowest band.
        assertEquals(Arrays.asList(900, 600, 300, 0, -300), equalizer.getBandLevels());
        assertEquals("Bajos", equalizer.getCurrentPresetName());
        // The first band's level reaches the platform Equalizer attached to the player.
        assertEquals(900, playersEqualizer().getBandLevel((short) 0));

        // The paid options go back to their defaults, and the sound with them.
        PurchaseManager.getInstance().setPremiumState(PurchaseManager.PremiumState.PREMIUM_FREE, false);
        assertEquals(0, playersEqualizer().getBandLevel((short) 0));
    }

    /** The effect on the player's sound, the one EqualizerManager keeps. */
    private static Equalizer playersEqualizer() {
        // Reads the private equalizer field by reflection.
        return ReflectionHelpers.getField(EqualizerManager.getInstance(), "equalizer");
    }

    private static Intent key(int code) {
        // An ACTION_UP key event inside a media-button intent, the form that headsets and
        // Bluetooth devices send.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void headsetBluetoothAndLockScreenButtonsControlThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StationLogo first = player.currentRadio;
        StationLogo second = station("musicaviva", "https://streams.radio-vendor.example/stream/musicaviva.wav");
        // Both stations are made favourites so that next and previous move between them.
        RadioManager.getInstance().toggleFavorite(first);
        RadioManager.getInstance().toggleFavorite(second);
        MediaSessionCompat.Callback session = sessionCallback(player);

        // The headset's button, through the receiver that the screen registers for media buttons.
        app.sendBroadcast(key(KeyEvent.KEYCODE_HEADSETHOOK).setClass(app, RemoteControlReceiver.class));
        // A 200 ms pause for the broadcast to be handled.
        runUntil(() -> false, 200);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);

        // A Bluetooth device's next button, through the player's media session.
        session.onMediaButtonEvent(key(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertSame(second, player.currentRadio);

        // The lock screen's controls.
        session.onSkipToPrevious();
        assertSame(first, player.currentRadio);
        session.onPause();
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);
    }

    /** The phone's call state changes: it tells the listeners, then broadcasts the change. */
    private static void callState(int state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the ringing state carries an incoming number; the other states pass null.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, state == TelephonyManager.CALL_STATE_RINGING ? "600000000" : null);
        // The broadcast comes after the shadow's state change, so receivers reading the state see
        // the new one.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        runUntil(() -> false, 200);
    }

    @Test
    public void aRingingCallPausesAndHangingUpResumesThatCallOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the phone-state permission, then sends one change with no call, so the app's
        // handling is in place before the first real call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        runUntil(() -> false, 200);

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);
        callState(TelephonyManager.CALL_STATE_IDLE);
        // Playback resumes after a ringing call ends; up to 20 seconds are allowed.
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));

        // The user pauses, then makes a call (no ringing): the radio stays paused.
        player.togglePlayPause();
        // OFFHOOK without RINGING first is an outgoing call, which never paused the radio, so IDLE
        // has nothing to resume.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);
        // One listener of the app heard all the calls.
        Map<?, ?> listeners = ReflectionHelpers.getField(shadowOf(app.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
        assertEquals(1, listeners.size());
    }

    @Test
    public void theScreenPausesOnUnplugWarnsOfTotalSilenceAndFollowsCarMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receivers for these broadcasts belong to the main screen, so it is shown first.
        mainScreen();

        // ACTION_AUDIO_BECOMING_NOISY is what the platform sends when headphones are unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runUntil(() -> false, 200);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);

        // INTERRUPTION_FILTER_NONE is total silence; the change broadcast leads to the warning
        // dialog.
        app.getSystemService(NotificationManager.class).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        runUntil(() -> false, 200);
        assertEquals("Silencio total activado", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        // Car mode: the car settings take the volume on entering, and leaving puts it back to full.
        player.audioPlayer.setVolume(0.3f);
        app.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        // Both broadcasts are sent before any wait, so only the state after leaving car mode is
        // checked.
        app.sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
        runUntil(() -> false, 200);
        assertEquals(1.0f, player.audioPlayer.getVolume(), 0f);
    }
}
