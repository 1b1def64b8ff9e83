package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main screen: start, the five tabs and the widget's way in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() throws Exception {
        // Each test is a new start of the app: the process-wide tab stacks and load flags begin empty.
        Shared.nationalFragmentsController = new FragmentStack("nacionales");
        Shared.internationalFragmentsController = new FragmentStack("internacionales");
        Shared.localsFragmentsController = new FragmentStack("locales");
        Shared.favoritesFragmentsController = new FragmentStack("favoritos");
        Shared.settingsFragmentsController = new FragmentStack("ajustes");
        Shared.currentCategory = null;
        for (String flag : new String[] {"isXmlLoaded", "isInitialRadioPlayed", "isSessionChecked"}) {
            Field field = MainActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startsOnTheNationalListWithFiveTabs() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        Menu menu = tabs.getMenu();
        assertEquals(5, menu.size());
        assertEquals(R.id.bottombar_item_national, tabs.getSelectedItemId());
        assertEquals("Nacionales", String.valueOf(activity.getTitle()));

        RecyclerView list = shownFragment(activity).getView().findViewById(R.id.recyclerViewList);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 5000));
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
        Intent favorites = new Intent("openFromWidget" + RadioManager.RadioCategory.FAVORITE.getCode());
        favorites.putExtra("open", RadioManager.RadioCategory.FAVORITE.getCode());
        MainActivity activity = launch(favorites);
        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        assertEquals(R.id.bottombar_item_favorites, tabs.getSelectedItemId());
        assertEquals(FavoritesFragment.class, shownFragment(activity).getClass());

        // With the app already open, the widget's intent reaches the same screen.
        Intent local = new Intent("openFromWidget" + RadioManager.RadioCategory.LOCAL.getCode());
        local.putExtra("open", RadioManager.RadioCategory.LOCAL.getCode());
        controller.newIntent(local);
        waitFor(() -> false, 200);
        assertEquals(R.id.bottombar_item_local, tabs.getSelectedItemId());
        assertEquals(StationListFragment.class, shownFragment(activity).getClass());
    }

    @Test
    public void backLeavesASubScreenThenSendsTheAppToTheBackground() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        tap(activity, R.id.bottombar_item_other);
        shownFragment(activity).getView().findViewById(R.id.buttonCategoryNational).performClick();
        waitFor(() -> false, 200);
        assertEquals(StationListFragment3.class, shownFragment(activity).getClass());
        assertEquals("Géneros", String.valueOf(activity.getTitle()));

        activity.onBackPressed();
        waitFor(() -> false, 200);
        assertEquals(InternationalFragment.class, shownFragment(activity).getClass());
        assertEquals("Internacionales", String.valueOf(activity.getTitle()));

        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    private void tap(MainActivity activity, int tab) throws InterruptedException {
        activity.findViewById(tab).performClick();
        waitFor(() -> false, 200);
    }

    private MainActivity launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(R.id.content_layout);
        assertTrue("the catalogue loads", waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        return activity;
    }

    private static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Runs the main thread in step with the clock until done (the catalogue loads on its own thread). */
    private static boolean waitFor(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }
}
