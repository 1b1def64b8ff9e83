/*
 * Drives MainActivity under Robolectric through its start-up paths and navigation. Each step
 * checks the selected bottom tab, the fragment in main_content and the activity title. launch()
 * builds the activity and waits for content_layout to become visible, which the tests take as the
 * catalogue having loaded. It stores the controller that close() tears down and that newIntent
 * uses. Preferences written before launch steer the start tab, start station, premium offer and
 * rating prompt. relaunch() repeats teardown, process reset and launch, and the rating test relies
 * on one launch's preference changes being visible to the next.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.AppProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.settings.RadioStartAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The main screen: start, the five tabs, the widget's way in, back, and what a start brings (start tab and station, premium offer, rating). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Cleared after teardown, so a later close() never destroys the same activity a second time.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() throws Exception {
        AppProcess.fresh();
    }

    @After
    public void close() throws InterruptedException {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        // The catalogue downloads that the start began finish here, not in a later test.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(30, TimeUnit.SECONDS);
        // Runs on the main thread what those tasks posted, before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnTheNationalListWithFiveTabs() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        Menu menu = tabs.getMenu();
        // Five items: national, local, favorites, other and settings.
        assertEquals(5, menu.size());
        assertEquals(R.id.bottombar_item_national, tabs.getSelectedItemId());
        assertEquals("Nacionales", String.valueOf(activity.getTitle()));

        // The list fills asynchronously, so the test waits for a named row rather than checking at
        // once.
        assertTrue(waitFor(() -> row(activity, "Radio Uno") != null, 5000));
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        tap(activity, R.id.bottombar_item_local);
        assertEquals(StationListFragment.class, shownFragment(activity).getClass());
        assertEquals("Locales", String.valueOf(activity.getTitle()));

        tap(activity, R.id.bottombar_item_favorites);
        assertEquals(FavoritesFragment.class, shownFragment(activity).getClass());
        assertEquals("Favoritos", String.valueOf(activity.getTitle()));

        tap(activity, R.id.bottombar_item_other);
        assertEquals(InternationalFragment.class, shownFragment(activity).getClass());
        assertEquals("Internacionales", String.valueOf(activity.getTitle()));

        tap(activity, R.id.bottombar_item_settings);
        assertEquals(app.settings.SettingsFragment.class, shownFragment(activity).getClass());
        assertEquals("Ajustes", String.valueOf(activity.getTitle()));

        tap(activity, R.id.bottombar_item_national);
        assertEquals(RemoteStationFragment.class, shownFragment(activity).getClass());
        assertEquals("Nacionales", String.valueOf(activity.getTitle()));
    }

    @Test
    public void aWidgetIntentOpensItsCategoryTab() throws Exception {
        // The widget's action is openFromWidget plus the category code, and the same code goes in
        // the open extra.
        Intent favorites = new Intent("openFromWidget" + RadioManager.RadioCategory.FAVORITE.getCode());
        favorites.putExtra("open", RadioManager.RadioCategory.FAVORITE.getCode());
        MainActivity activity = launch(favorites);
        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        assertEquals(R.id.bottombar_item_favorites, tabs.getSelectedItemId());
        assertEquals(FavoritesFragment.class, shownFragment(activity).getClass());

        // With the app already open, the widget's intent reaches the same screen.
        Intent local = new Intent("openFromWidget" + RadioManager.RadioCategory.LOCAL.getCode());
        local.putExtra("open", RadioManager.RadioCategory.LOCAL.getCode());
        // newIntent delivers the intent to the running activity instead of creating a new one.
        controller.newIntent(local);
        waitFor(() -> false, 200);
        assertEquals(R.id.bottombar_item_local, tabs.getSelectedItemId());
        assertEquals(StationListFragment.class, shownFragment(activity).getClass());
    }

    @Test
    public void backLeavesASubScreenThenSendsTheAppToTheBackground() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // A row of the national list that opens the local list as a sub-screen.
        assertTrue(waitFor(() -> row(activity, "Elige tu localidad") != null, 5000));
        row(activity, "Elige tu localidad").performClick();
        waitFor(() -> false, 200);
        assertEquals(StationListFragment.class, shownFragment(activity).getClass());
        assertEquals(activity.getString(R.string.action_local), String.valueOf(activity.getTitle()));

        activity.onBackPressed();
        waitFor(() -> false, 200);
        assertEquals(RemoteStationFragment.class, shownFragment(activity).getClass());
        assertEquals("Nacionales", String.valueOf(activity.getTitle()));

        // At the tab's root, back moves the task to the background instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stylesFromThePlayerMenuOpenOnTheShownTabAndBackLeavesThem() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        tap(activity, R.id.bottombar_item_favorites);
        tap(activity, R.id.action_options);
        // The options button opens a popup list; Robolectric keeps the latest one, and its rows
        // are searched by title.
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.title);
            if ("Apariencia".contentEquals(title.getText())) menu.getChildAt(i).performClick();
        }
        waitFor(() -> false, 200);
        assertEquals(app.settings.SettingsFragment2.class, shownFragment(activity).getClass());

        activity.onBackPressed();
        waitFor(() -> false, 200);
        assertEquals(FavoritesFragment.class, shownFragment(activity).getClass());
        assertEquals("Favoritos", String.valueOf(activity.getTitle()));
    }

    @Test
    public void startOpensTheStoredTabAndPlaysTheStartStation() throws Exception {
        // Local tab at start, start type RADIO, and the station ondacentral; commit writes them
        // synchronously, so the launch reads them.
        Shared.preferencesEditor()
                .putInt(Shared.preferencesInitialScreen, RadioManager.RadioCategory.LOCAL.getCode())
                .putInt(Shared.preferencesInitialRadioType, RadioStartAdapter.StartOption.RADIO.getValue())
                .putString(Shared.preferencesInitialRadioId, "ondacentral")
                .commit();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        assertEquals(R.id.bottombar_item_local, tabs.getSelectedItemId());
        assertTrue(waitFor(() -> RadioPlayer.getActiveInstance().currentRadio != null, 5000));
        assertEquals("ondacentral", RadioPlayer.getActiveInstance().currentRadio.stationId);
        assertTrue(waitFor(() -> activity.findViewById(R.id.player_layout).getVisibility() == View.VISIBLE, 2000));
    }

    @Test
    public void theSecondOfEveryThreeFreeLaunchesOffersPremium() throws Exception {
        // With the counter at 1, this launch raises it to 2, the launch on which the offer
        // appears.
        Shared.preferencesEditor().putLong(Shared.kTimesOpened, 1).commit();
        launch(new Intent(Intent.ACTION_MAIN));

        Intent offer = started(PremiumActivity.class);
        // FIRST_SCREEN marks the offer as opened at start.
        assertTrue(offer.getBooleanExtra("FIRST_SCREEN", false));
        assertEquals(2, Shared.preferences().getLong(Shared.kTimesOpened, 0));
    }

    @Test
    public void theRatingPromptComesAfterTenDaysAndFifteenLaunchesAndADislikeLeadsToContact() throws Exception {
        // Eleven days since the first launch and 13 launches counted: this launch makes 14 with no
        // prompt, and the relaunch makes 15 and shows it.
        Shared.preferencesEditor()
                .putLong("rate_first_launch", System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000)
                .putInt("rate_launch_count", 13)
                .commit();
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(null, dialogTitled("Valora la app"));

        relaunch();
        AlertDialog prompt = dialogTitled("Valora la app");
        // The negative answer is the dislike, which brings up a follow-up dialog.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> false, 200);
        AlertDialog followUp = dialogTitled("No me gusta");
        followUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 200);
        // The follow-up's positive button opens CMFormActivity with TYPE set to CONTACT.
        assertEquals("CONTACT", started(com.jaldafen.radiofm.forms.CMFormActivity.class).getStringExtra("TYPE"));

        // Declined once, it does not come back.
        relaunch();
        // The decline is remembered across the relaunch.
        assertEquals(null, dialogTitled("Valora la app"));
    }

    private void relaunch() throws Exception {
        close();
        // Clears Robolectric's record of shown dialogs, so dialogTitled only finds dialogs from
        // the new launch.
        ShadowDialog.reset();
        newProcess();
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Returns the first dialog that is still showing, is an AlertDialog and has exactly this
     * title, or null.
     */
    private static AlertDialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Consumes the application's queue of started activities until an intent for the class turns
     * up; intents passed over are removed, so each start can be found only once.
     */
    private static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    /** The row of the shown list whose name is the text. */
    private static View row(MainActivity activity, String text) {
        // Only laid-out rows are children of the RecyclerView, so a row scrolled off screen is not
        // found.
        RecyclerView list = shownFragment(activity).getView().findViewById(R.id.recyclerViewList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.radio_name);
            if (name != null && text.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Clicks the view with that id and gives the screen 200 ms to switch.
     */
    private void tap(MainActivity activity, int tab) throws InterruptedException {
        activity.findViewById(tab).performClick();
        waitFor(() -> false, 200);
    }

    private MainActivity launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(R.id.content_layout);
        // Up to 10 seconds for content_layout to become visible.
        assertTrue("the catalogue loads", waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        return activity;
    }

    private static Fragment shownFragment(MainActivity activity) {
        // The fragment currently in main_content, the container whose content the tabs swap.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
