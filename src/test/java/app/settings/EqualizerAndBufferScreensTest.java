/*
 * Drives the settings tab's equalizer, cut protection and buffer test screens through the
 * SettingsTestSupport helpers. Those helpers open the settings tab and find and tap list rows by
 * their text. Each test then checks the stored levels or preferences together with what the screen
 * shows. The After method closes the activity and puts the equalizer bands and the purchase state
 * back, because EqualizerManager and PurchaseManager are shared singletons that would otherwise
 * carry one test's state into the next.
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

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PremiumActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import radio.equalizer.EqualizerManager;

/** The equalizer, cut protection and buffer test screens of the settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EqualizerAndBufferScreensTest {

    /**
     * Undoes the singleton state these tests change: band levels moved by presets and taps, and a
     * PREMIUM state set halfway through a test. The first test relies on starting as PREMIUM_FREE,
     * so every test must leave that state behind.
     */
    @After
    public void tearDown() {
        SettingsTestSupport.close();
        EqualizerManager.getInstance().resetBands();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    /**
     * Finds a preset by its exact label in the preset container. Every child is cast to TextView,
     * so a child of another kind there throws ClassCastException. A missing label fails the test
     * with an AssertionError naming it, instead of returning null.
     */
    private static View preset(MainActivity activity, String name) {
        ViewGroup presets = activity.findViewById(R.id.preset_container);
        for (int i = 0; i < presets.getChildCount(); i++) {
            if (name.equals(((TextView) presets.getChildAt(i)).getText().toString())) return presets.getChildAt(i);
        }
        throw new AssertionError("no preset " + name);
    }

    @Test
    public void equalizerPresetIsPremiumOnlyAndMovesTheSliders() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Ecualizador");
        // Copied, so the comparison below still holds even if the manager returns its own list and
        // later changes it.
        List<Integer> before = new ArrayList<>(EqualizerManager.getInstance().getBandLevels());

        preset(activity, "Bajos").performClick();
        idle();
        // A free user's tap starts PremiumActivity and leaves the band levels exactly as they
        // were.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, EqualizerManager.getInstance().getBandLevels());

        // Once premium, the same tap applies the preset's five levels, and the first slider and
        // its value label follow the new first level.
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        preset(activity, "Bajos").performClick();
        idle();
        assertEquals(Arrays.asList(900, 600, 300, 0, -300), EqualizerManager.getInstance().getBandLevels());
        assertEquals(900f, ((Slider) activity.findViewById(R.id.seekbar1)).getValue(), 0f);
        assertEquals("+7.2", ((TextView) activity.findViewById(R.id.eqValue1)).getText().toString());

        // A tap at the top of the last band makes the custom preset: the preset's levels with that band raised.
        Slider last = activity.findViewById(R.id.seekbar5);
        // Both events share one timestamp and use x = width - 1, the last pixel inside the slider,
        // so the tap lands at its end and not just outside it.
        long now = SystemClock.uptimeMillis();
        last.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, last.getWidth() - 1, last.getHeight() / 2f, 0));
        last.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, last.getWidth() - 1, last.getHeight() / 2f, 0));
        idle();
        // Switching to Desactivado and back to Personalizado shows the custom levels are kept
        // apart from the active ones. The list still reads 900, 600, 300, 0 from Bajos, with the
        // fifth band at 1500 instead of -300.
        preset(activity, "Desactivado").performClick();
        preset(activity, "Personalizado").performClick();
        idle();
        assertEquals(Arrays.asList(900, 600, 300, 0, 1500), EqualizerManager.getInstance().getBandLevels());
    }

    @Test
    public void cutProtectionChoiceIsStoredAndShown() {
        MainActivity activity = openSettings(true);
        click(activity, R.id.mRecyclerView, "Protección anti-cortes");

        click(activity, R.id.option_list, "Desactivada");

        // The read defaults to true, so a key that was never written fails the assertion just as a
        // stored true would.
        assertFalse(Shared.preferences().getBoolean("is-cut-protection-enabled", true));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Protección anti-cortes"), "Desactivada"));
    }

    @Test
    public void bufferTestScreenStoresAndResetsTheSizes() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Pruebas Buffer");
        EditText min = activity.findViewById(R.id.min_buffer);

        min.setText("20000");
        activity.findViewById(R.id.save_btn).performClick();
        // The default of 0 in the read means an unsaved key fails, so the 20000 must really have
        // been stored.
        assertEquals(20000, Shared.preferences().getInt("minBuffer", 0));

        // A cleared field saves nothing; the stored size comes back.
        min.setText("");
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(20000, Shared.preferences().getInt("minBuffer", 0));
        assertEquals("20000", min.getText().toString());

        // Reset writes 15000 both into the field and into the minBuffer preference.
        activity.findViewById(R.id.reset_btn).performClick();
        assertEquals("15000", min.getText().toString());
        assertEquals(15000, Shared.preferences().getInt("minBuffer", 0));
    }
}
