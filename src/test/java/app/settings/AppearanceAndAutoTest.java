/*
 * Drives MainActivity's settings screens under Robolectric at 360 by 640 dp, using
 * SettingsTestSupport helpers that find rows by their title and click them. Each test starts as a
 * free user and checks both the stored preference and the text the row shows. AppSettings, the
 * display option and the premium state are process-wide, so tearDown restores all of them to keep
 * one test from leaking into the next.
 */
package app.settings;

import static app.settings.SettingsTestSupport.click;
import static app.settings.SettingsTestSupport.idle;
import static app.settings.SettingsTestSupport.openSettings;
import static app.settings.SettingsTestSupport.row;
import static app.settings.SettingsTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.DisplayOptionManager;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PremiumActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.Shared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The appearance list's pickers, switches and reset, and the Android Auto list's other rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppearanceAndAutoTest {

    @After
    public void tearDown() {
        SettingsTestSupport.close();
        AppSettings.getInstance().resetSettings();
        DisplayOptionManager.currentOption = DisplayOptionManager.DisplayOption.LIST;
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    /**
     * Clicks a row's switch and drains the looper before returning it, so the caller sees the
     * state after the app has reacted. That may differ from what the click set.
     */
    private static CompoundButton toggle(MainActivity activity, String title) {
        CompoundButton toggle = row(activity, R.id.recycler_view, title).findViewById(R.id.mToggle);
        toggle.performClick();
        idle();
        return toggle;
    }

    @Test
    public void appearancePickersAreStoredAndShown() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Apariencia");

        click(activity, R.id.recycler_view, "Orden de emisoras");
        click(activity, R.id.options_list, "Alfabético");
        // A free user's choice opens PremiumActivity and stores nothing.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default of 0 makes this pass when the key was never written, which is the expected
        // case here.
        assertEquals(0, Shared.preferences().getInt("styles_sort_option", 0));
        activity.onBackPressed();
        idle();

        // Once premium, the same choice is stored as index 1, and the reversed order below is
        // stored as 2.
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        click(activity, R.id.recycler_view, "Orden de emisoras");
        click(activity, R.id.options_list, "Alfabético");
        assertEquals(1, Shared.preferences().getInt("styles_sort_option", 0));
        assertTrue(shows(row(activity, R.id.recycler_view, "Orden de emisoras"), "Alfabético"));

        click(activity, R.id.recycler_view, "Orden de favoritas");
        click(activity, R.id.options_list, "Alfabético invertido");
        assertEquals(2, Shared.preferences().getInt("styles_sort_favorites_options", 0));
        assertTrue(shows(row(activity, R.id.recycler_view, "Orden de favoritas"), "Alfabético invertido"));

        click(activity, R.id.recycler_view, "Modo de visualización");
        // The display mode lives in the static currentOption, which tearDown puts back to LIST.
        click(activity, R.id.layouts_recycler_view, "Cuadrícula");
        assertEquals(DisplayOptionManager.DisplayOption.GRID, DisplayOptionManager.currentOption);
        assertTrue(shows(row(activity, R.id.recycler_view, "Modo de visualización"), "Cuadrícula"));
    }

    @Test
    public void appearanceSwitchesArePremiumAndResetRestoresThem() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Apariencia");

        // A free user's switch snaps back to its free state and nothing is stored.
        assertFalse(toggle(activity, "Modo Baja Visión").isChecked());
        assertFalse(AppSettings.getInstance().isBadVisionMode());
        // Logos in light mode starts on, and a free user's click leaves it on.
        assertTrue(toggle(activity, "Mostrar logos en Modo Claro").isChecked());
        assertTrue(AppSettings.getInstance().isShowLogosLight());
        // Only the next started activity is checked, which is the PremiumActivity opened by the
        // refused switch.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // Pairs of row title and preference key. Each switch starts off and turns on with one
        // click.
        String[][] switches = {
                {"Modo Baja Visión", "mode_bad_vision"},
                {"Sincronizar con Android", "styles_dark_mode_sync"},
                {"Ocultar barra de volumen", "hide_volume"},
                {"Ocultar Recientes y Frecuentes", "hide_last_frequents"},
                {"Emisoras inestables", "hide_warning_problem"},
                {"Emisoras temporales", "hide_warning_temp"}};
        for (String[] s : switches) {
            assertTrue(s[0], toggle(activity, s[0]).isChecked());
            assertTrue(s[1], Shared.preferences().getBoolean(s[1], false));
        }
        // Dark logos starts on, so one click turns it off. The getBoolean default of true makes
        // the assertion fail if nothing was written.
        assertFalse(toggle(activity, "Mostrar logos en Modo Oscuro").isChecked());
        assertFalse(Shared.preferences().getBoolean("styles_show_logos_dark_new", true));
        // Hiding the volume bar leaves the player at full volume.
        assertEquals(1f, RadioPlayer.getActiveInstance().audioPlayer.getVolume(), 0f);

        click(activity, R.id.recycler_view, "Restaurar ajustes por defecto");
        for (String[] s : switches) {
            // The rows are only looked up again, not clicked, so each state read is the one left
            // by the reset.
            CompoundButton toggle = row(activity, R.id.recycler_view, s[0]).findViewById(R.id.mToggle);
            assertFalse(s[0], toggle.isChecked());
        }
        assertFalse(AppSettings.getInstance().isBadVisionMode());
        // The reset puts logos in dark mode back on.
        assertTrue(AppSettings.getInstance().isShowLogosDark());
        // The reset ran in low-vision mode: the size stored for the next start is the default, not the mode's.
        assertEquals(16f, Shared.preferences().getFloat("styles_font_size", 0f), 0f);
    }

    @Test
    public void androidAutoRowsStoreTheirChoices() throws Exception {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Android Auto");

        // The Android Auto list names its switch R.id.toggle, unlike the appearance rows'
        // R.id.mToggle.
        CompoundButton cover = row(activity, R.id.item_list, "Mostrar logotipo de emisora").findViewById(R.id.toggle);
        cover.performClick();
        // The default of true means this passes only if the click stored false.
        assertFalse(Shared.preferences().getBoolean("android-auto-show-cover", true));

        click(activity, R.id.item_list, "Pantalla de inicio");
        click(activity, R.id.itemRecyclerView, "Locales");
        assertEquals("Locales", Shared.preferences().getString("android-auto-initial-screen", null));
        assertTrue(shows(row(activity, R.id.item_list, "Pantalla de inicio"), "Locales"));

        // The menu order follows a drag of its first row onto the second.
        click(activity, R.id.item_list, "Reordenar el menú principal en Android Auto");
        RecyclerView menu = activity.findViewById(R.id.itemRecyclerView);
        // Finding this row first ensures the menu's rows exist before their view holders are taken
        // by position.
        row(activity, R.id.itemRecyclerView, "Nacionales");
        ItemTouchHelper drag = null;
        // ItemTouchHelper attaches itself as an item decoration, so it is found by scanning the
        // decorations.
        for (int i = 0; i < menu.getItemDecorationCount(); i++) {
            if (menu.getItemDecorationAt(i) instanceof ItemTouchHelper) drag = (ItemTouchHelper) menu.getItemDecorationAt(i);
        }
        // The callback is read from the private field mCallback so that onMove can be called
        // directly, in place of a touch drag.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(drag, "mCallback");
        callback.onMove(menu, menu.findViewHolderForAdapterPosition(0), menu.findViewHolderForAdapterPosition(1));
        // The order is stored as JSON array text, and only its first two entries are checked.
        assertTrue(Shared.preferences().getString("android-auto-menu-order", "").startsWith("[\"Locales\",\"Nacionales\""));

        // Leaving the reorder screen returns to the Android Auto list for the next row.
        activity.onBackPressed();
        idle();
        click(activity, R.id.item_list, "Emisora al iniciar");
        click(activity, R.id.recycleView, "Elegir una emisora");
        click(activity, R.id.recycleView, "Nacionales");
        click(activity, R.id.recyclerViewList, "Radio Uno");
        // The station's id is stored, not its shown name.
        assertEquals("radiouno", Shared.preferences().getString("android-auto-initial-station", null));
    }
}
