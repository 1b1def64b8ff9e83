package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

import standin.StandInServer;

/** The manual reload of the station catalogue, from the last row of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueReloadTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() throws Exception {
        StandInServer.ensureStarted();
        Shared.nationalFragmentsController = new FragmentStack("nacionales");
        Shared.internationalFragmentsController = new FragmentStack("internacionales");
        Shared.localsFragmentsController = new FragmentStack("locales");
        Shared.favoritesFragmentsController = new FragmentStack("favoritos");
        Shared.settingsFragmentsController = new FragmentStack("ajustes");
        Shared.currentCategory = null;
        Shared.isReloading = false;
        // A new process has a new broadcast bus, without the receivers of earlier tests' activities.
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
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
    public void reloadRowFetchesTheCatalogueAndReturnsToTheNationalList() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(R.id.content_layout);
        assertTrue(waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        activity.findViewById(R.id.bottombar_item_settings).performClick();
        waitFor(() -> false, 200);

        RecyclerView settings = activity.findViewById(R.id.mRecyclerView);
        int reloadRow = settings.getAdapter().getItemCount() - 1;
        settings.scrollToPosition(reloadRow);
        waitFor(() -> settings.findViewHolderForAdapterPosition(reloadRow) != null, 1000);
        settings.findViewHolderForAdapterPosition(reloadRow).itemView.performClick();

        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "Lista de emisoras actualizada"), 10000));
        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        assertEquals(R.id.bottombar_item_national, tabs.getSelectedItemId());
        assertEquals(5, RadioManager.getInstance().nationals.size());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main thread in step with the clock until done (the catalogue loads on other threads). */
    private static boolean waitFor(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }
}
