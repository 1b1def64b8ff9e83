/*
 * Launches MainActivity under Robolectric and waits for the catalogue to show. It then opens the
 * settings tab, taps the settings list's last row, and checks three results: a confirmation text
 * appears somewhere in the window, the national tab is selected again, and the manager holds five
 * national stations. The controller field links the test to the teardown, which takes the activity
 * through pause, stop and destroy. Each test starts from AppProcess.fresh().
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.AppProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;



/** The manual reload of the station catalogue, from the last row of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueReloadTest {

    /**
     * Null until a test builds the activity; close() checks for that, so it does nothing when no
     * activity was built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() throws Exception {
        AppProcess.fresh();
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
        // The condition is never true, so this only waits out 200 ms while the tab switch settles.
        waitFor(() -> false, 200);

        RecyclerView settings = activity.findViewById(R.id.mRecyclerView);
        // The reload row is the adapter's last position: with n items it is n - 1.
        int reloadRow = settings.getAdapter().getItemCount() - 1;
        settings.scrollToPosition(reloadRow);
        // The row may be off screen; scrolling and then waiting for its view holder makes sure the
        // click lands on a bound view rather than on null.
        waitFor(() -> settings.findViewHolderForAdapterPosition(reloadRow) != null, 1000);
        settings.findViewHolderForAdapterPosition(reloadRow).itemView.performClick();

        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "Lista de emisoras actualizada"), 10000));
        BottomNavigationView tabs = activity.findViewById(R.id.bottombar_container);
        assertEquals(R.id.bottombar_item_national, tabs.getSelectedItemId());
        assertEquals(5, RadioManager.getInstance().nationals.size());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly;
     * contentEquals compares against any CharSequence, spanned text included.
     */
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
}
