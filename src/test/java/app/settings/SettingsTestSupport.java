/*
 * Helpers that run one MainActivity per test through an ActivityController kept in a static field.
 * openSettings builds the activity and taps the settings tab, turn recreates it, and close
 * destroys it. Rows are found by laying out a list tall enough to hold every row and searching
 * each child for a visible TextView with exactly the given text. Every action is followed by
 * idle(), which runs the main looper one second ahead so posted and briefly delayed work
 * completes.
 */
package app.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppProcess;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Drives the settings tab of a started MainActivity as a finger would. */
final class SettingsTestSupport {
    /**
     * Holds only one activity at a time. openSettings overwrites it without destroying the
     * previous one, so each test relies on close() in its tearDown.
     */
    private static ActivityController<MainActivity> controller;

    /** Opens the settings tab of a new MainActivity, for a free user unless premium (a test's own purchase). */
    static MainActivity openSettings(boolean premium) {
        // A new process starts with empty tab stacks; this JVM keeps them from the previous test.
        AppProcess.newTabStacks();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Premium is set after setup but before the tab is tapped, so the settings list is first
        // built for a premium user.
        if (premium) PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        activity.findViewById(R.id.bottombar_item_settings).performClick();
        idle();
        return activity;
    }

    /** Ends the test's activity, as leaving the app would, so that it hears no later test's broadcasts. */
    static void close() {
        // The guard lets tearDown run when no activity was opened or when it is already destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** Turns the phone: Android makes the activity again from its saved state. */
    static MainActivity turn() {
        // Recreating goes through the saved instance state. The controller then holds the new
        // activity, which is why get() is read afterwards.
        controller.recreate();
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs every task due within the next second of the looper's clock, not only the tasks due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The row of the list that shows text; the list is laid out tall enough to hold every row. */
    static View row(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // A 1080 by 20000 pixel layout makes the RecyclerView bind every row at once. At a real
        // screen height, rows below the bottom would not be children and could not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first matching child is returned, so when two rows share a text, the top one
            // wins.
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    static void click(Activity activity, int listId, String text) {
        row(activity, listId, text).performClick();
        idle();
    }

    static boolean shows(View view, String text) {
        // A view that is invisible or gone, and everything inside it, never matches.
        if (view.getVisibility() != View.VISIBLE) return false;
        // The whole text must match exactly, including case.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private SettingsTestSupport() {}
}
