/*
 * Drives the app's settings screens in a started MainActivity as a user would. Each test opens the
 * settings tab with SettingsTestSupport and taps rows by their visible text. It then checks both
 * the value stored in Shared.preferences() and that the row now shows the new choice. Premium
 * state comes from PurchaseManager and is often changed partway through a test, so free and
 * premium behaviour can be compared on the same screen. AppSettings, Shared and PurchaseManager
 * keep static state that outlives a test in this JVM, so tearDown closes the activity and restores
 * their defaults after every test.
 */
package app.settings;

import static app.settings.SettingsTestSupport.click;
import static app.settings.SettingsTestSupport.openSettings;
import static app.settings.SettingsTestSupport.row;
import static app.settings.SettingsTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppProcess;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PremiumActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.Shared;
import com.warkiz.tickseekbar.TickSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each of the three settings lists: a row writes its preference and the list shows the new value. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsListsTest {

    @After
    public void tearDown() {
        // The activity is closed before the resets below, so it no longer reacts to them.
        SettingsTestSupport.close();
        AppSettings.getInstance().resetSettings();
        // GridTheme is put back because the dark mode test switches themeInt to the night style.
        Shared.themeInt = R.style.GridTheme;
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    @Test
    public void mainListStartScreenIsStoredAndShown() {
        MainActivity activity = openSettings(false);

        // Two lists take part here: mRecyclerView holds the main rows, and the picker that opens
        // shows its choices in recycleView.
        click(activity, R.id.mRecyclerView, "Pantalla de inicio");
        click(activity, R.id.recycleView, "Locales");

        // A default of -1 makes a missing write fail the test instead of matching a default value.
        assertEquals(RadioManager.RadioCategory.LOCAL.getCode(), Shared.preferences().getInt(Shared.preferencesInitialScreen, -1));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Pantalla de inicio"), "Locales"));
    }

    @Test
    public void appearanceFontIsPremiumOnly() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Apariencia");
        click(activity, R.id.recycler_view, "Tipografía");

        // For a free user, picking this font opens PremiumActivity and leaves styles_font at its
        // default of 0. The same tap after setState(PREMIUM) is expected to store 7, and the
        // Tipografía row then shows Lato.
        click(activity, R.id.recycler_view, "Lato");
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Shared.preferences().getInt("styles_font", 0));

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        click(activity, R.id.recycler_view, "Lato");
        assertEquals(7, Shared.preferences().getInt("styles_font", 0));
        assertTrue(shows(row(activity, R.id.recycler_view, "Tipografía"), "Lato"));
    }

    @Test
    public void appearanceSwitchesAreStoredAndShown() {
        MainActivity activity = openSettings(true);
        // The test is premium from the start, and bold for the active station is turned off first,
        // so the first toggle's write reads back as true.
        AppSettings.getInstance().setBoldCurrentStation(false);
        click(activity, R.id.mRecyclerView, "Apariencia");

        toggle(activity, "Emisora activa en negrita");
        assertTrue(Shared.preferences().getBoolean("styles_current_bold_new", false));

        // After bold text is turned on, the active-station switch is expected to be checked and
        // disabled. The row is looked up again after the toggle rather than reused.
        toggle(activity, "Texto en negrita");
        assertTrue(Shared.preferences().getBoolean("styles_bold", false));
        CompoundButton activeBold = row(activity, R.id.recycler_view, "Emisora activa en negrita").findViewById(R.id.mToggle);
        assertTrue(activeBold.isChecked());
        assertFalse(activeBold.isEnabled());
    }

    @Test
    public void appearanceThemeIsTheNightStyleOfDarkMode() {
        MainActivity activity = openSettings(true);
        click(activity, R.id.mRecyclerView, "Apariencia");

        // The theme picker shows its choices in its own list, categories_recycler_view. Choosing
        // Suave is expected to store 2.
        click(activity, R.id.recycler_view, "Tema");
        click(activity, R.id.categories_recycler_view, "Suave");
        assertEquals(2, Shared.preferences().getInt("styles_theme", 0));
        assertTrue(shows(row(activity, R.id.recycler_view, "Tema"), "Suave"));

        // Dark mode is checked in three places: the night-theme preference, Shared.themeInt
        // switched to AppTheme_ThemeNight, and AppSettings.isNightTheme().
        toggle(activity, "Modo Oscuro");
        assertTrue(Shared.preferences().getBoolean("night-theme", false));
        assertEquals(R.style.AppTheme_ThemeNight, (int) Shared.themeInt);
        assertTrue(AppSettings.isNightTheme());
    }

    @Test
    public void appearanceTextSizeIsStoredForPremiumOnly() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Apariencia");
        // row() is called only to measure and lay out the list so that every row is a child; its
        // return value is not used.
        row(activity, R.id.recycler_view, "Tipografía");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TickSeekBar size = null;
        // Keeps the TickSeekBar of the row whose mTickLayout is visible. If no row shows one, size
        // stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.mTickLayout).getVisibility() == View.VISIBLE) size = list.getChildAt(i).findViewById(R.id.mTickSeekbar);
        }
        // The TickSeekBar's first child is taken as a plain SeekBar. setProgress does not send a
        // stop-tracking event, so the listener that Robolectric recorded is called by hand.
        SeekBar bar = (SeekBar) size.getChildAt(0);

        // A free user's drag is not stored and snaps back to the base size when let go.
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        SettingsTestSupport.idle();
        // The default of 16f equals the expected value, so this holds whether nothing was written
        // or 16 was written. The progress check below is what shows the snap back.
        assertEquals(16f, Shared.preferences().getFloat("styles_font_size", 16f), 0f);
        assertEquals(16, size.getProgress());
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // For premium, setProgress(4) on its own, with no stop event, is expected to store 20f.
        bar.setProgress(4);
        assertEquals(20f, Shared.preferences().getFloat("styles_font_size", 16f), 0f);
    }

    @Test
    public void listsLeaveNoReceiversBehind() {
        // Counts of the settings classes' local receivers before anything opens. They are compared
        // as one string, so a change in any single class fails the check.
        String before = receivers();
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Apariencia");
        activity.onBackPressed();
        SettingsTestSupport.idle();
        click(activity, R.id.mRecyclerView, "Android Auto");
        activity.onBackPressed();
        SettingsTestSupport.idle();
        // Moving to the national tab leaves settings entirely. After that, the receiver counts
        // must match the counts taken before settings was opened.
        activity.findViewById(R.id.bottombar_item_national).performClick();
        SettingsTestSupport.idle();
        assertEquals(before, receivers());

        // Back on its tab, the list shows what changed while it was away.
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // Premium was set while another tab was showing. Returning must rebuild the list, so the
        // row offering premium is gone.
        activity.findViewById(R.id.bottombar_item_settings).performClick();
        SettingsTestSupport.idle();
        assertFalse(shows(activity.findViewById(R.id.mRecyclerView), "¡HAZTE PREMIUM AHORA!"));
    }

    private static String receivers() {
        // Joins each class's count in a fixed order, for example "0 0 0 0 0", so every position
        // stands for one class.
        return AppProcess.localReceiversOf(SettingsFragment.class) + " " + AppProcess.localReceiversOf(SettingsAdapter.class)
                + " " + AppProcess.localReceiversOf(SettingsAdapter2.class) + " " + AppProcess.localReceiversOf(SettingsAdapter3.class)
                + " " + AppProcess.localReceiversOf(SettingsViewHolder.class);
    }

    @Test
    public void pickersOutliveATurnOfThePhone() {
        // The phone is turned twice: once with the start screen picker open, and once with the
        // Android Auto reorder picker open. Between the two, the settings tab is tapped again and
        // Back is pressed. The test passes when the last recreated activity is not finishing.
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Pantalla de inicio");
        activity = SettingsTestSupport.turn();
        activity.findViewById(R.id.bottombar_item_settings).performClick();
        SettingsTestSupport.idle();
        activity.onBackPressed();
        SettingsTestSupport.idle();
        click(activity, R.id.mRecyclerView, "Android Auto");
        click(activity, R.id.item_list, "Reordenar el menú principal en Android Auto");
        activity = SettingsTestSupport.turn();
        assertFalse(activity.isFinishing());
    }

    private static void toggle(MainActivity activity, String title) {
        // Clicks the mToggle switch inside the row, not the row itself, then idles so the work the
        // click posted runs.
        row(activity, R.id.recycler_view, title).findViewById(R.id.mToggle).performClick();
        SettingsTestSupport.idle();
    }

    @Test
    public void androidAutoVolumeIsStoredAndShown() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Android Auto");

        // Picking Alto is expected to store 3 under android-auto-volume.
        click(activity, R.id.item_list, "Volumen al conectar");
        click(activity, R.id.choice_list, "Alto");

        assertEquals(3, Shared.preferences().getInt("android-auto-volume", 0));
        assertTrue(shows(row(activity, R.id.item_list, "Volumen al conectar"), "Alto"));
        // Entering car mode sets that level.
        RadioPlayer.getActiveInstance().audioPlayer.setVolume(0.3f);
        activity.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        SettingsTestSupport.idle();
        assertEquals(0.8f, RadioPlayer.getActiveInstance().audioPlayer.getVolume(), 0f);
        activity.sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));

        // The first row opens the start station choice, also for a free user.
        click(activity, R.id.item_list, "Emisora al iniciar");
        // row() throws unless the picker list has a row showing Ninguna. shows() then checks that
        // same row again.
        assertTrue(shows(row(activity, R.id.recycleView, "Ninguna"), "Ninguna"));
    }
}
