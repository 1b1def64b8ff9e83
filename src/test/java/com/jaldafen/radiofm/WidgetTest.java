/*
 * Drives the RadioWidget home-screen widget provider under Robolectric. setUp gets a player from
 * newPlayer and the shadow of the application's AppWidgetManager. tearDown calls endProcess after
 * every test, whether it passed or failed. The first test marks two favourites, starts playback,
 * then clicks the widget's play/stop, next and back buttons, running the main looper after each
 * click before it reads the player. The second test resizes one widget to three widths and checks
 * which shortcut row is visible at each.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import host.DeviceAudio;

/** The home-screen widget: its player buttons and the shortcut row that fits its width. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class WidgetTest {
    /**
     * A fresh player is made before each test; the tests read its state and currentRadio fields
     * directly rather than through the widget.
     */
    private RadioPlayer player;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        player = newPlayer();
        // createWidget and getViewFor come from this shadow; the second test keeps only the widget
        // id and asks it for the views again after every resize.
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        endProcess();
    }

    @Test
    public void widgetButtonsPauseAndStepThroughTheFavourites() throws Exception {
        StationLogo uno = RadioManager.getInstance().hashIdRadios.get("radiouno");
        StationLogo viva = RadioManager.getInstance().hashIdRadios.get("musicaviva");
        // Both stations become favourites, in this order. The next and back clicks below are
        // expected to move between exactly these two, and assertSame needs the very instances held
        // in hashIdRadios.
        RadioManager.getInstance().toggleFavorite(uno);
        RadioManager.getInstance().toggleFavorite(viva);
        player.selectRadio(uno);
        // The assert fails if PLAYING is not reached within 20000 ms, so the widget is never built
        // before playback has started.
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        // The widget is created only after playback starts, so its first view should already name
        // the current station, as the next line checks.
        View widget = widgets.getViewFor(widgets.createWidget(RadioWidget.class, R.layout.radio_widget));
        assertEquals("Radio Uno", ((TextView) widget.findViewById(R.id.tv_station_miniature)).getText().toString());

        widget.findViewById(R.id.bStationPlayStop).performClick();
        // idle() runs everything queued on the main looper, so whatever the click posted has run
        // before the player's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);

        widget.findViewById(R.id.bStationNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(viva, player.currentRadio);

        widget.findViewById(R.id.bStationBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(uno, player.currentRadio);
    }

    @Test
    public void resizedWidgetShowsTheShortcutRowThatFitsAndKeepsItsButtons() {
        // No size options are stored for the widget yet; every check below fetches the views
        // afresh with getViewFor instead of keeping one View.
        int id = widgets.createWidget(RadioWidget.class, R.layout.radio_widget);

        // Min widths are in dp: 250 shows only the 3x1 row, 180 only the 3x2 row, and 110 neither,
        // so each threshold lies between two of these values.
        resize(id, 250);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.group3x1).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.group3x2).getVisibility());
        // Built again from what it was last given (the phone turns), the widget still opens the app.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        // The click is made on the rebuilt view. The started intent is then read from the
        // application's shadow and must name MainActivity by class.
        widgets.getViewFor(id).findViewById(R.id.radio_nacional).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        resize(id, 180);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.group3x1).getVisibility());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.group3x2).getVisibility());

        resize(id, 110);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.group3x1).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.group3x2).getVisibility());
    }

    /** The launcher resizes the widget: the system stores its new size and tells the provider. */
    private void resize(int id, int minWidthDp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp);
        // The bundle is stored for the widget id first, so that the provider can read the new size
        // back while it handles the broadcast below, which carries the same bundle.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // setClass makes the broadcast explicit, so only RadioWidget receives it, with the widget
        // id and the options as extras.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, RadioWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // Running the main looper to idle lets the provider handle the broadcast before the caller
        // reads the widget's views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
