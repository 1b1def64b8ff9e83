/*
 * Drives the launcher's main screen under Robolectric to check the premium offer screen, purchases
 * and how they are restored at start, tips, consent gathering and the ad flow for free users.
 * Every test runs between two calls to newProcess, which clears the singletons and static flags
 * that the JVM would otherwise carry from one launch to the next. tearDown also resets the billing
 * and ads test switches. Tests set BillingClient.testApprovePurchases so a purchase goes through,
 * and they read MobileAds.testEvents to see which ads were loaded and shown. launch, waitFor and
 * idle move the main looper on in 200 ms steps until the screen has settled.
 */
package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import ads.AdMobAd;
import standin.StandInServer;

/** Premium screen, billing, tips, consent and ads, as a user meets them from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PremiumAdsTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        newProcess();
    }

    @After
    public void tearDown() {
        // Puts the ads switch back to -1. bannerRotationMovesToTheNextNetworkWhenOneFails sets it
        // to 3 to make loads fail, and leaving it set would fail the next test's banner.
        MobileAds.testLoadErrorCode = -1;
        BillingClient.testApprovePurchases = false;
        // Owned purchases live in these static lists, so they are emptied here; otherwise a later
        // test would start as premium.
        BillingClient.owned(BillingClient.ProductType.SUBS).clear();
        BillingClient.owned(BillingClient.ProductType.INAPP).clear();
        // Runs again after the switches are reset, so the singletons this test created do not
        // reach the next test.
        newProcess();
    }

    /** What a new process starts with: the singletons and launch flags this JVM keeps from earlier launches. */
    private static void newProcess() {
        // Nulling the instance fields makes getInstance build fresh managers that read preferences
        // and billing again, as a cold start would.
        ReflectionHelpers.setStaticField(PurchaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConsentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "isSessionChecked", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "isXmlLoaded", false);
        // The AdManager object itself is kept; only its load state and failure count are cleared,
        // so banner failures from one launch do not count toward the next.
        ReflectionHelpers.setField(AdManager.getInstance(), "loading", false);
        ReflectionHelpers.setField(AdManager.getInstance(), "loaded", false);
        ReflectionHelpers.setField(AdManager.getInstance(), "failureCount", 0);
        Shared.currentActivity = null;
        AppProcess.newTabStacks();
        // MyApplication.onCreate makes the purchase manager before any activity exists
        PurchaseManager.getInstance();
        // Cleared after everything else, so shown() sees only events from the launch that follows.
        MobileAds.testEvents.clear();
    }

    /** Starts the launcher activity and waits for the catalogue, which attaches the banner. */
    private static MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible in turn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout banner = activity.findViewById(R.id.radio_banner_layout);
        // Done when the banner holder has a child or when the banner layout is hidden, as it is
        // for premium users, so the wait ends in both cases.
        waitFor(() -> banner.getChildCount() > 0 || activity.findViewById(R.id.banner_layout).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls against wall time for up to 15 s. Each 50 ms sleep is followed by 200 ms of looper
        // time, so work on background threads gets real time to finish.
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!done.getAsBoolean()) {
            // A failed assertion ends the test instead of letting it loop forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError because waitFor declares no checked exception.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static PremiumActivity openPremium(MainActivity main) {
        main.findViewById(R.id.action_go_premium).performClick();
        return open(main, PremiumActivity.class);
    }

    private static <T extends android.app.Activity> T open(MainActivity main, Class<T> type) {
        // Takes the next intent the main screen started and removes it from the queue, so a second
        // call sees the one after it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric does not deliver the intent itself, so the activity is built from it here.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (String event : MobileAds.testEvents) {
            // Keeps only show events and strips the five-character "show " prefix, so "show
            // appopen" becomes "appopen".
            if (event.startsWith("show ")) shown.add(event.substring(5));
        }
        return shown;
    }

    private static PurchaseManager.PremiumState state() {
        return PurchaseManager.getInstance().getState();
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog was made or the latest one was dismissed, which lets tests
        // assert that no dialog is up.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void premiumScreenShowsFeaturesAndCataloguePricesAndAPurchaseStaysUnpaid() {
        MainActivity main = launch();
        PremiumActivity premium = openPremium(main);

        RecyclerView features = premium.findViewById(R.id.rvFeatures);
        // no watch is connected, so the watch row is left out
        assertEquals(8, features.getAdapter().getItemCount());
        assertEquals("Elimina la publicidad y los anuncios", text(premium, R.id.feature_title));
        // the catalogue's prices: 0,99 a month, 9,99 a year
        assertEquals("0.99 €/mes", text(premium, R.id.tvTypePrice));
        assertEquals("0.84 €/mes", text(premium, R.id.tvTypePrice2));
        // The expected 16 matches 9.99 a year set against twelve months at 0.99, which is 11.88, a
        // saving of about 15.9 %.
        assertEquals(" 16 % de descuento", text(premium, R.id.tvDiscount));
        // The default plan's button says OFERTA; choosing the other plan through llRadioButton
        // drops that word, as the next assertion checks.
        assertEquals("ACTIVAR PREMIUM OFERTA", text(premium, R.id.bPremium));

        // testApprovePurchases is still off, so none of these purchase attempts completes.
        click(premium, R.id.bPremium);
        click(premium, R.id.llRadioButton);
        assertEquals("ACTIVAR PREMIUM", text(premium, R.id.bPremium));
        click(premium, R.id.bPremium);
        // the hidden one-time purchase: every tenth tap on the third feature
        for (int i = 0; i < 10; i++) feature(features, 2).performClick();
        idle();

        // The premium screen stays open, and the stored purchase_status is still the ordinal of
        // PREMIUM_FREE.
        assertFalse(premium.isFinishing());
        assertEquals(PurchaseManager.PremiumState.PREMIUM_FREE, state());
        assertEquals(PurchaseManager.PremiumState.PREMIUM_FREE.ordinal(), Shared.preferences().getInt("purchase_status", -1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void testMadePurchaseTurnsPremiumOnAndAdsOff() {
        MainActivity main = launch();
        PremiumActivity premium = openPremium(main);

        // Turned on only after the screen is open, so the launch itself runs without approval.
        BillingClient.testApprovePurchases = true;
        click(premium, R.id.bPremium);

        // An approved purchase finishes the premium screen, and the main screen hides its banner
        // at once, with no relaunch.
        assertTrue(premium.isFinishing());
        assertEquals(PurchaseManager.PremiumState.PREMIUM, state());
        assertTrue(PurchaseManager.getInstance().purchaseSubscription);
        assertEquals("¡Ya eres Premium!", dialogTitle());
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());
        // Cleared so the tab switch below is judged on its own; for a free user the same switch
        // shows an interstitial.
        MobileAds.testEvents.clear();
        click(main, R.id.bottombar_item_other);
        assertEquals(new ArrayList<>(), shown());

        // the next start checks the account's subscription and keeps premium: no ads at all
        BillingClient.testApprovePurchases = false;
        // Approval is turned off before the relaunch, so premium after it does not come from a new
        // approval.
        newProcess();
        main = launch();
        click(main, R.id.bottombar_item_other);
        assertEquals(PurchaseManager.PremiumState.PREMIUM, state());
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(new ArrayList<>(), shown());
    }

    @Test
    public void purchasesAreCheckedAtStart() throws Exception {
        // the hidden one-time purchase, bought with the test's approval, is premium without a subscription
        MainActivity main = launch();
        PremiumActivity premium = openPremium(main);
        BillingClient.testApprovePurchases = true;
        for (int i = 0; i < 10; i++) feature(premium.findViewById(R.id.rvFeatures), 2).performClick();
        idle();
        assertTrue(premium.isFinishing());
        assertEquals(PurchaseManager.PremiumState.PREMIUM, state());
        assertFalse(PurchaseManager.getInstance().purchaseSubscription);

        // with the app's data cleared, the one-time purchase the account owns comes back by a tap on the premium screen's button
        BillingClient.testApprovePurchases = false;
        // Clearing preferences drops the stored purchase_status, so the relaunch below starts as
        // PREMIUM_FREE.
        Shared.preferencesEditor().clear().commit();
        newProcess();
        main = launch();
        assertEquals(PurchaseManager.PremiumState.PREMIUM_FREE, state());
        premium = openPremium(main);
        // No approval is on here, so premium can come back only from the purchase BillingClient
        // keeps as owned.
        click(premium, R.id.llButtonContainer);
        assertTrue(premium.isFinishing());
        assertEquals(PurchaseManager.PremiumState.PREMIUM, state());

        // a subscription the account owns is restored at start
        Shared.preferencesEditor().clear().commit();
        // In the purchase JSON, purchaseState 1 marks the purchase as completed, and the token is
        // a placeholder.
        BillingClient.owned(BillingClient.ProductType.SUBS).add(new Purchase("{\"productId\":\"suscripcionpremiumanual\",\"purchaseToken\":\"t\",\"purchaseState\":1}", ""));
        newProcess();
        main = launch();
        assertEquals(PurchaseManager.PremiumState.PREMIUM, state());
        assertTrue(PurchaseManager.getInstance().purchaseSubscription);
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());

        // once it has lapsed, the next start takes premium away and says so
        BillingClient.owned(BillingClient.ProductType.SUBS).clear();
        newProcess();
        main = launch();
        assertEquals(PurchaseManager.PremiumState.PREMIUM_FREE, state());
        assertEquals("Versión Premium desactivada", dialogTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void bannerRotationMovesToTheNextNetworkWhenOneFails() {
        MainActivity main = launch();
        RelativeLayout banner = main.findViewById(R.id.radio_banner_layout);
        // While loads succeed, the first banner attached is an AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // the catalogue's AmazonBid entry puts Amazon's bid into the AdMob requests
        assertTrue(AdMobAd.useAmazonBids);

        // Setting a load error code makes the ad loads fail, so the relaunch below moves down the
        // rotation to the house banner.
        MobileAds.testLoadErrorCode = 3;
        newProcess();
        main = launch();
        banner = main.findViewById(R.id.radio_banner_layout);
        View house = banner.findViewById(R.id.viewPremiunBox);
        assertNotNull("the house premium banner follows the failed network", house);
        // The house banner's button must start PremiumActivity; open() fails the test if nothing,
        // or something else, was started.
        house.findViewById(R.id.buUpgrate).performClick();
        idle();
        open(main, PremiumActivity.class);
    }

    @Test
    public void interstitialsAndAppOpenAdsForFreeUsers() {
        MainActivity main = launch();
        // the first launch shows an app-open ad
        assertEquals(List.of("appopen"), shown());

        click(main, R.id.bottombar_item_other);
        // Switching tabs is what shows the interstitial, and the title confirms that the tab
        // really changed.
        assertEquals(List.of("appopen", "interstitial"), shown());
        assertEquals("Internacionales", main.getTitle().toString());
    }

    @Test
    public void anAppOpenAdLoadedAfterAnOlderScreenClosedShowsOnTheOneInFront() {
        // Built through its controller rather than through launch() because the main screen has to
        // be destroyed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shown().contains("appopen"));
        // Another screen comes to the front, and then the system closes the main screen under it.
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The main screen is destroyed while AboutActivity is resumed, so AboutActivity is in
        // front when the ad loads.
        main.pause().stop().destroy();
        MobileAds.testEvents.clear();

        // Loads a new app-open ad while only AboutActivity is alive; it must be shown there and
        // not dropped along with the destroyed screen.
        MyApplication.appOpenManager.loadAd();
        idle();
        assertEquals(List.of("appopen"), shown());
    }

    @Test
    public void aClosedPremiumScreenKeepsNoReceivers() {
        // Counted before launching, so receivers left by earlier tests in this JVM are part of the
        // baseline.
        long before = AppProcess.localReceiversOf(PremiumActivity.class);
        MainActivity main = launch();
        main.findViewById(R.id.action_go_premium).performClick();
        // A full lifecycle from setup to destroy must leave behind none of the local receivers the
        // premium screen registered.
        Robolectric.buildActivity(PremiumActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        assertEquals(before, AppProcess.localReceiversOf(PremiumActivity.class));
    }

    @Test
    public void tipShowsItsThankYou() {
        MainActivity main = launch();
        click(main, R.id.bottombar_item_settings);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // The settings list must be laid out before its rows exist as child views that row can
        // search.
        layOut(list);
        row(list, "Dar propina").performClick();
        idle();
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                (com.google.android.material.bottomsheet.BottomSheetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // the user cancels the first tip; the second one, approved by the test, is thanked for
        sheet.findViewById(R.id.option_small).performClick();
        idle();
        // Without approval the small tip is cancelled, and no thank-you dialog appears.
        assertNull(dialogTitle());
        row(list, "Dar propina").performClick();
        idle();
        // Fetched again because the second tap opened a new sheet.
        sheet = (com.google.android.material.bottomsheet.BottomSheetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        BillingClient.testApprovePurchases = true;
        sheet.findViewById(R.id.option_medium).performClick();
        idle();
        assertEquals("Gracias por tu ayuda", dialogTitle());
        // a tip is no purchase of premium
        assertEquals(PurchaseManager.PremiumState.PREMIUM_FREE, state());
    }

    /** The list laid out tall enough to hold every row. */
    private static void layOut(RecyclerView list) {
        // EXACTLY specs force a size of 1080 × 20000 px whatever the screen, so the RecyclerView
        // binds a holder for every row, not only the rows a 640dp screen holds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static View feature(RecyclerView features, int position) {
        layOut(features);
        // findViewHolderForAdapterPosition gives null for a position that is not bound; the layOut
        // call above makes sure the position is bound.
        return features.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        // Only direct children of the list are returned, though the match may be on a TextView
        // nested anywhere inside them.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; partial matches do
     * not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void consentIsGatheredBeforeAdsStart() {
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        // visible() is held back, so the loop below can step the main thread one task at a time.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // step through the main thread until the consent form has been shown: ConsentManager starts no ads before
        while (consent.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED) {
            // An idle looper while consent is not yet OBTAINED means nothing more will happen, so
            // the test fails instead of spinning. Every task is also checked for an early
            // interstitial load.
            assertFalse("the consent form never showed", shadowOf(Looper.getMainLooper()).isIdle());
            assertFalse(MobileAds.testEvents.contains("load interstitial"));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Only now is the window made visible, and idling lets the ads start.
        controller.visible();
        idle();
        // consent given: the ads start with the interstitial preload
        assertTrue(consent.canRequestAds());
        assertTrue(MobileAds.testEvents.contains("load interstitial"));
    }

    @Test
    public void launchCountingForAFreeUser() {
        // second launch: the premium offer as first screen, no ad; closing it counts
        Shared.preferencesEditor().putLong(Shared.kTimesOpened, 1).commit();
        MainActivity main = launch();
        PremiumActivity offer = open(main, PremiumActivity.class);
        assertEquals(new ArrayList<>(), shown());
        click(offer, R.id.privacy_activity_image_for_close_button);
        assertTrue(offer.isFinishing());
        // Closing through the close image raises kCountPremiumClosed from 0 to 1.
        assertEquals(1, Shared.preferences().getInt(Shared.kCountPremiumClosed, 0));

        // third launch: nothing
        newProcess();
        // Preferences carry over from the launch above, so this is the third launch.
        main = launch();
        // Null means the main screen started no activity, so no offer appeared.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(new ArrayList<>(), shown());

        // fifth launch with the offer closed three times: an app-open ad instead
        Shared.preferencesEditor().putLong(Shared.kTimesOpened, 4).putInt(Shared.kCountPremiumClosed, 3).commit();
        newProcess();
        main = launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("appopen"), shown());
        // Each launch stores kTimesOpened plus one, so 4 becomes 5.
        assertEquals(5, Shared.preferences().getLong(Shared.kTimesOpened, 0));
    }

    @Test
    public void backgroundPlayAlertOnAndroid11Only() {
        launch();
        // At the default SDK level, no alert appears at launch.
        assertNull(dialogTitle());

        int sdk = Build.VERSION.SDK_INT;
        // 30 is Android 11's SDK level. It is put back in finally, so a failure cannot leave the
        // remaining tests on it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // A new process clears the launch flags, so the start-up checks run again at the
            // changed SDK level.
            newProcess();
            launch();
            assertEquals("Reproducción en segundo plano", dialogTitle());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
