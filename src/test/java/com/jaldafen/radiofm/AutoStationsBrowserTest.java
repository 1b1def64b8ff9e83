/*
 * Tests AutoStationsBrowser as a car reaches it. connect() resolves the service by the
 * MediaBrowserServiceCompat intent, builds it with Robolectric, registers its binder for that
 * component, and connects a MediaBrowserCompat. children() subscribes to one parent, idles the
 * looper to collect the items, and unsubscribes. carControls() hands out the service's media
 * session callback so tests can press the car's buttons directly. setUp makes a new player and
 * loads the local station XML; tearDown ends the process state and sets the user back to free.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.PlaybackTestSupport.endProcess;
import static com.jaldafen.radiofm.PlaybackTestSupport.newPlayer;
import static com.jaldafen.radiofm.PlaybackTestSupport.runUntil;
import static com.jaldafen.radiofm.PlaybackTestSupport.sessionCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import host.DeviceAudio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.settings.AutoSettings;

/** The car's side of AutoStationsBrowser: a media browser client that finds it by its intent filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class AutoStationsBrowserTest {
    private RadioPlayer player;
    /**
     * Set by connect(), which carControls() needs, so every test that uses the controls connects
     * first.
     */
    private AutoStationsBrowser service;

    @Before
    public void setUp() throws Exception {
        player = newPlayer();
        RadioManager.getInstance().loadLocalXML();
        // Runs the work that loadLocalXML posted, so RadioManager's lists are filled before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        endProcess();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    private MediaBrowserCompat connect() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // found is null unless the app declares a service for this action in its own package, so
        // the lookup also checks the declaration a car would use.
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        ComponentName component = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        service = Robolectric.buildService(AutoStationsBrowser.class, intent).create().get();
        // Robolectric does not bind to services by itself. This maps the component to the built
        // service's binder so browser.connect() reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isConnected());
        return browser;
    }

    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        final List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Items are collected only if onChildrenLoaded runs during the idle below; a load that
        // finishes later leaves the list empty.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Unsubscribing leaves no subscription behind for a later call with the same parent id.
        browser.unsubscribe(parentId);
        return items;
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) ids.add(item.getMediaId());
        return ids;
    }

    private MediaSessionCompat.Callback carControls() throws Exception {
        return sessionCallback(service);
    }

    @Test
    public void freeUserSeesOnlyThePremiumEntryAndPlaysNothing() throws Exception {
        MediaBrowserCompat browser = connect();

        List<MediaBrowserCompat.MediaItem> root = children(browser, browser.getRoot());
        // A free user gets one playable root item, PURCHASE_PREMIUM, instead of folders.
        assertEquals(1, root.size());
        assertEquals("PURCHASE_PREMIUM", root.get(0).getMediaId());
        assertTrue(root.get(0).isPlayable());

        // Neither the purchase entry nor a station id starts playback for a free user.
        carControls().onPlayFromMediaId("PURCHASE_PREMIUM", null);
        carControls().onPlayFromMediaId("radiouno", null);
        assertNull(player.currentRadio);
    }

    @Test
    public void premiumRootFoldersOpenTheirCategories() {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // The favourite makes the favourites folder non-empty, so the check at position 4 compares
        // real ids.
        RadioManager.getInstance().toggleFavorite(RadioManager.getInstance().getRadioWithId("musicaviva"));
        MediaBrowserCompat browser = connect();

        List<MediaBrowserCompat.MediaItem> root = children(browser, browser.getRoot());
        // The root folders follow the order MenuOrderSetting returns. The checks below expect
        // positions 0, 1 and 4 to be nationals, locals with the favourite, and favourites.
        assertEquals(AutoSettings.getInstance().new MenuOrderSetting().getOrder(), ids(root));
        for (MediaBrowserCompat.MediaItem folder : root) assertTrue(folder.isBrowsable());

        List<String> nationals = new ArrayList<>();
        for (StationLogo station : RadioManager.getInstance().nationals) nationals.add(station.stationId);
        assertEquals(nationals, ids(children(browser, root.get(0).getMediaId())));
        assertEquals(RadioManager.getInstance().localsKeysWithFavorite, ids(children(browser, root.get(1).getMediaId())));
        assertEquals(RadioManager.getInstance().favoriteIds, ids(children(browser, root.get(4).getMediaId())));
    }

    @Test
    public void chosenStartScreenIsTheFirstRootItemAndTheRestKeepTheMenuOrder() {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        AutoSettings.InitialScreenSetting startScreen = AutoSettings.getInstance().new InitialScreenSetting();
        // The expected list takes the menu order and moves the current screen's id to the front.
        // For example, order [a, b, c, d, e] with current screen e gives [e, a, b, c, d].
        startScreen.setScreen(4);
        MediaBrowserCompat browser = connect();

        List<String> expected = new ArrayList<>(AutoSettings.getInstance().new MenuOrderSetting().getOrder());
        expected.remove(startScreen.getCurrentScreen());
        expected.add(0, startScreen.getCurrentScreen());
        assertEquals(expected, ids(children(browser, browser.getRoot())));
    }

    @Test
    public void carPlaysFromAMediaIdAndFromAVoiceSearch() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        MediaBrowserCompat browser = connect();

        // A controller on the browser's session token sees the playback state the car sees.
        MediaControllerCompat car = new MediaControllerCompat(RuntimeEnvironment.getApplication(), browser.getSessionToken());
        carControls().onPlayFromMediaId("radiouno", null);
        assertSame(RadioManager.getInstance().getRadioWithId("radiouno"), player.currentRadio);
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));
        assertTrue(runUntil(() -> car.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 5000));

        // The spoken query ends with "en" and the app's own name. It is expected to select the
        // station ondacentral.
        carControls().onPlayFromSearch("onda central en " + RuntimeEnvironment.getApplication().getString(R.string.app_name), null);
        assertSame(RadioManager.getInstance().getRadioWithId("ondacentral"), player.currentRadio);
    }

    @Test
    public void carButtonsSkipBetweenFavouritesAndPlayPauses() throws Exception {
        StationLogo first = RadioManager.getInstance().getRadioWithId("radiouno");
        StationLogo second = RadioManager.getInstance().getRadioWithId("musicaviva");
        // The two stations are made favourites in this order; the car's next and previous buttons
        // are expected to step between them. The user here is free.
        RadioManager.getInstance().toggleFavorite(first);
        RadioManager.getInstance().toggleFavorite(second);
        connect();
        player.selectRadio(first);
        assertTrue(runUntil(() -> player.state == RadioPlayer.PlaybackState.PLAYING, 20000));

        // onPlay while playing is expected to pause, so it acts as a play/pause toggle.
        carControls().onPlay();
        assertEquals(RadioPlayer.PlaybackState.PAUSED, player.state);
        carControls().onSkipToNext();
        assertSame(second, player.currentRadio);
        carControls().onSkipToPrevious();
        assertSame(first, player.currentRadio);
    }

    @Test
    public void twoGenresOpenedTogetherEachGetTheirOwnStations() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        MediaBrowserCompat browser = connect();

        Map<String, Set<String>> shown = new HashMap<>();
        // Both subscriptions are made before the looper runs, so the two loads overlap. Results
        // are stored by parent id, so a mix-up shows as wrong sets.
        for (String genre : new String[] {"genre_Jazz", "genre_Rock"}) {
            browser.subscribe(genre, new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                    Set<String> titles = new HashSet<>();
                    for (MediaBrowserCompat.MediaItem item : children) titles.add(String.valueOf(item.getDescription().getTitle()));
                    shown.put(parent, titles);
                }
            });
        }

        // Waits up to 10000 ms for both callbacks, instead of a single idle.
        assertTrue(runUntil(() -> shown.size() == 2, 10000));
        assertEquals(new HashSet<>(Arrays.asList("Late Night Jazz", "Smooth Jazz Cafe")), shown.get("genre_Jazz"));
        assertEquals(new HashSet<>(Arrays.asList("Classic Rock Road", "Indie Garage")), shown.get("genre_Rock"));
    }

    @Test
    public void serviceClosedAfterTheCarLeftHoldsNoReceivers() {
        long before = AppProcess.localReceiversOf(AutoStationsBrowser.class);

        // The service is created and destroyed without any binding. Its receiver count must then
        // return to the starting value.
        Robolectric.buildService(AutoStationsBrowser.class).create().destroy();

        assertEquals(before, AppProcess.localReceiversOf(AutoStationsBrowser.class));
    }

    @Test
    public void startStationPlaysWhenTheCarConnects() {
        // The start station is set before connecting. Connecting alone, with no play command, is
        // expected to select it, here for a free user.
        AutoSettings.getInstance().new InitialStationSetting().setStation("radiouno");

        connect();

        assertSame(RadioManager.getInstance().getRadioWithId("radiouno"), player.currentRadio);
    }
}
