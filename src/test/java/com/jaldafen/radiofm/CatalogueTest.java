package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The station catalogue loaded at start: from the cache file if there is one, else from the bundled asset. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The singleton whose lists the tests read after each load.
     */
    private RadioManager manager;
    private File cache;
    /**
     * Number of kXMLLoaded broadcasts received since setUp; each announced load adds one.
     */
    private int loaded;

    @Before
    public void setUp() {
        Shared.currentContext = RuntimeEnvironment.getApplication();
        Shared.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = RadioManager.getInstance();
        cache = new File(Shared.xmlPath());
        // With the cache gone, the bundled asset is the source unless a test writes its own file
        // first.
        cache.delete();
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts each announced load; the tests compare it with 1 or 2.
                loaded++;
            }
        }, new IntentFilter(Shared.kXMLLoaded));
    }

    private void load() {
        manager.loadLocalXML();
        // Idling the main looper runs what the load posted there, including the broadcast, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done: the download runs on a background thread and broadcasts through it. */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, about 10 seconds, checking done before
        // each round; the final check tells the caller whether it came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Reduces stations to their stationId values so list order can be compared with a list of
     * strings.
     */
    private static List<String> ids(List<StationLogo> radios) {
        List<String> ids = new ArrayList<>();
        for (StationLogo radio : radios) {
            ids.add(radio.stationId);
        }
        return ids;
    }

    @Test
    public void bundledCatalogueGivesSectionsFlagsAndFeedSettings() {
        load();

        assertEquals(1, loaded);
        // Stations with a problems or a temporal warning go to the end of their list
        assertEquals(Arrays.asList("radiouno", "ondacentral", "cadenasur", "musicaviva", "clasica24"), ids(manager.nationals));
        assertEquals(Arrays.asList("worldone", "eurojazz", "atlanticpop"), ids(manager.internationals));
        // The expected province keys are in alphabetical order.
        assertEquals(Arrays.asList("A Coruña", "Madrid", "Sevilla"), manager.localsKeys);
        assertEquals(Arrays.asList("radiocapital", "ondamadrid"), ids(manager.locals.get("Madrid")));
        // <region> also files a national station under that province
        assertEquals(Arrays.asList("ondacentral", "radiogiralda"), ids(manager.locals.get("Sevilla")));
        assertEquals("Locales - Madrid", manager.getRadioWithId("ondamadrid").categoryName);

        assertTrue(manager.getRadioWithId("cadenasur").hasAdWarning());
        assertTrue(manager.getRadioWithId("musicaviva").hasProblemWarning());
        assertTrue(manager.getRadioWithId("ondamadrid").hasTemporaryWarning());
        assertTrue(manager.getRadioWithId("atlanticpop").usesAlternativePlayer);
        assertFalse(manager.getRadioWithId("eurojazz").isCastable());
        StationLogo plain = manager.getRadioWithId("radiouno");
        assertFalse(plain.hasAdWarning() || plain.hasProblemWarning() || plain.hasTemporaryWarning() || plain.usesAlternativePlayer || !plain.isCastable());

        // Feed settings: the premium and monthly prices stay as text, the yearly price is a float,
        // and the button colours are ARGB ints.
        assertEquals("4,99 €", manager.pricePremium);
        assertEquals("0.99", manager.priceSubscriptionMonth);
        assertEquals(9.99f, manager.priceSubscriptionYear, 0.001f);
        assertEquals(Color.argb(255, 20, 102, 191), manager.lightColorButton);
        assertEquals(Color.argb(255, 89, 153, 230), manager.darkColorButton);
    }

    @Test
    public void cachedCatalogueIsReadBeforeTheBundledOne() throws Exception {
        // A minimal catalogue with one national station and no internationals; if it is read, the
        // bundled five-station list is not.
        Files.write(cache.toPath(), ("<emisoras><nacionales><cadena><id>solo</id><nombre>Solo FM</nombre>"
                + "<imagen>https://www.radio-vendor.example/logos/solo.png</imagen>"
                + "<url>https://streams.radio-vendor.example/stream/solo.wav</url></cadena></nacionales></emisoras>")
                .getBytes(StandardCharsets.UTF_8));

        load();

        assertEquals(1, loaded);
        assertEquals(Arrays.asList("solo"), ids(manager.nationals));
        assertTrue(manager.internationals.isEmpty());
        // A cache that parses is left in place.
        assertTrue(cache.exists());
    }

    @Test
    public void brokenCacheIsDroppedAndTheBundledCatalogueLoads() throws Exception {
        // Truncated XML that cannot parse.
        Files.write(cache.toPath(), "<emisoras><nacionales><cadena><id>rota".getBytes(StandardCharsets.UTF_8));

        load();

        // Still one broadcast in total: only the asset load that follows the failed cache read is
        // announced.
        assertEquals(1, loaded);
        assertFalse(cache.exists());
        assertEquals(5, manager.nationals.size());
    }

    @Test
    public void catalogueServerDownloadBecomesTheCacheAndIsFetchedAgainOnlyWhenNewer() throws Exception {
        StandInServer.ensureStarted();

        // reload() downloads on a background thread, so runUntil has to keep idling the main
        // looper until the broadcast arrives.
        new XmlUpdater().reload();

        assertTrue(runUntil(() -> loaded == 1));
        // The downloaded body, with a version attribute on its root element, was written to the
        // cache file.
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("<emisoras version="));
        assertEquals(Arrays.asList("radiouno", "ondacentral", "cadenasur", "musicaviva", "clasica24"), ids(manager.nationals));
        // The file's modification time shows whether the next reload rewrites it.
        long cachedAt = cache.lastModified();

        // The server has nothing newer: the cached catalogue is loaded again, and announced
        new XmlUpdater().reload();

        assertTrue(runUntil(() -> loaded == 2));
        // Same timestamp as before, so the file was not written again even though a second load
        // was announced.
        assertEquals(cachedAt, cache.lastModified());
        assertEquals(5, manager.nationals.size());
    }
}
