package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static com.jaldafen.radiofm.PlaybackTestSupport.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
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

import host.DeviceAudio;

import java.util.Arrays;
import java.util.Calendar;

import radio.equalizer.EqualizerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class PlaybackServicesTest {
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
        return new Intent(RuntimeEnvironment.getApplication(), NotificationPlayerService.class).setAction("com.jaldafen.radiofm.action." + name);
    }

    @Test
    public void notificationShowsTheStationAndItsButtonsControlThePlayer() throws Exception {
        ServiceController<NotificationPlayerService> service = Robolectric.buildService(NotificationPlayerService.class, action("startforeground")).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        service.withIntent(action("play")).startCommand(0, 2);
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);

        service.withIntent(action("stop")).startCommand(0, 3);
        assertEquals(RadioPlayer.PlaybackState.STOP, player.state);
    }

    @Test
    public void widgetCategoryOpensTheAppOnThatCategory() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(RadioWidget.class, R.layout.radio_widget);

        widgets.getViewFor(id).findViewById(R.id.radio_local).performClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), opened.getComponent());
        assertEquals("openFromWidget" + RadioManager.RadioCategory.LOCAL.getCode(), opened.getAction());
        assertEquals(RadioManager.RadioCategory.LOCAL.getCode(), opened.getIntExtra("open", -1));
    }

    @Test
    public void sleepTimerStopsPlaybackWhenDue() throws Exception {
        Shared.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.SECOND, 2);

        SleepTimer.getInstance().setTimerAt(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), due.get(Calendar.SECOND));

        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.STOP, 60000));
    }

    @Test
    public void equalizerPresetSetsItsBands() {
        EqualizerManager equalizer = EqualizerManager.getInstance();
        EqualizerManager.Preset bass = equalizer.getPresets().get(1);

        equalizer.applyPreset(bass);

        assertEquals(Arrays.asList(900, 600, 300, 0, -300), equalizer.getBandLevels());
        assertEquals("Bajos", equalizer.getCurrentPresetName());
    }
}
