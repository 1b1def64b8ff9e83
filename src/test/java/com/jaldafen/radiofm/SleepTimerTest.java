/*
 * Exercises the process-wide SleepTimer through Robolectric: the timer screen's buttons, targets
 * given as a clock time, rearming from stored preferences after a restart, premium-gated presets,
 * and defaults chosen from the main screen's settings dialogs. The singleton outlives every test,
 * so tearDown clears its timer, presets and defaults and puts the purchase state back to free.
 * Timer screens are opened through openTimerScreen so Shared.currentActivity already points at
 * them while they are set up. Dialog flows click the positive button and then idle the main looper
 * so that posted callbacks land before anything is asserted.
 */
package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.settings.TimerMenuAdapter;

/** The sleep timer: its screen, the clock-time rule, its return after a restart, presets and the defaults from settings. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * getInstance hands every test the same object, which is why tearDown must undo whatever a
     * test leaves on it.
     */
    private final SleepTimer timer = SleepTimer.getInstance();

    @Before
    public void setUp() {
        AppProcess.freshWithoutScreen();
    }

    @After
    public void tearDown() {
        // The timer is one per process: the next test begins with none set, no presets and the defaults.
        timer.cancelTimer();
        timer.resetDefaults();
        // Three preset slots, indexes 0 to 2; writing null into each leaves no preset for the next
        // test.
        for (int i = 0; i < 3; i++) timer.setShortcut(null, i);
        // Several tests switch to PREMIUM, and the purchase manager is process-wide as well.
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    /** The timer screen, the current activity from its creation on, as its ticker posts through that. */
    private static ActivityController<TimerActivity> openTimerScreen() {
        ActivityController<TimerActivity> screen = Robolectric.buildActivity(TimerActivity.class);
        // Assigned between build and setup: setup runs create, start and resume, and whatever
        // those steps post already finds this screen.
        Shared.currentActivity = screen.get();
        return screen.setup();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void timerScreenStartsACountdownAndItsStopButtonCancelsIt() {
        TimerActivity screen = openTimerScreen().get();
        // The countdown mode, whose duration before anything is changed is the 15 minutes checked
        // below.
        screen.findViewById(R.id.radioTimer).performClick();
        screen.findViewById(R.id.buttonSetTimer).performClick();

        assertTrue(timer.running);
        assertFalse(timer.isHourMode());
        long left = timer.getRemainingMillis();
        // Some milliseconds pass between setting and reading, so the check is the range (14 min,
        // 15 min] rather than an exact value.
        assertTrue(left > 14 * 60000 && left <= 15 * 60000);
        assertEquals("Detener", text(screen, R.id.buttonCancelTimer));

        screen.findViewById(R.id.buttonCancelTimer).performClick();

        assertFalse(timer.running);
        // -1 is what getRemainingMillis reports once no timer is set.
        assertEquals(-1, timer.getRemainingMillis());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClosedTimerScreenNeitherListensNorTicks() throws Exception {
        // A timer is set first so that the opened screen has a countdown to show and keep
        // updating.
        timer.setTimerIn(1, 0);
        ActivityController<TimerActivity> screen = openTimerScreen();
        TextView left = screen.get().findViewById(R.id.textViewTimer);
        screen.pause().stop().destroy();

        // No local broadcast receiver registered by TimerActivity may outlive its destroy.
        assertEquals(0, AppProcess.localReceiversOf(TimerActivity.class));
        String shown = left.getText().toString();
        // A condition that is never true turns waitFor into a plain 2.5 s wait, in which any
        // ticker still running would change the text.
        AppProcess.waitFor(() -> false, 2500);
        assertEquals(shown, left.getText().toString());
    }

    @Test
    public void aClockTimeAlreadyPassedTodayIsSetForTomorrow() {
        Calendar earlier = Calendar.getInstance();
        // One minute ago, so today's HH:MM:SS for that time has already passed.
        earlier.add(Calendar.MINUTE, -1);

        timer.setTimerAt(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), earlier.get(Calendar.SECOND));

        long left = timer.getRemainingMillis();
        // Worked: a target one minute in the past moves to tomorrow, about 23 h 59 min ahead; the
        // lower bound of 23 h 58 min leaves slack, and staying under 24 h proves the full day was
        // added exactly once.
        assertTrue(left > 23 * 3600000L + 58 * 60000L && left < 24 * 3600000L);
        assertTrue(timer.isHourMode());
    }

    @Test
    public void restartRearmsAStoredTargetAndDropsAPassedOne() throws Exception {
        // A target one hour ahead, stored as an earlier run would leave it; starting MainActivity
        // must rearm it, which can take a moment, hence waitFor.
        store(Calendar.HOUR_OF_DAY, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppProcess.waitFor(() -> timer.running, 5000));
        assertTrue(timer.getRemainingMillis() > 59 * 60000);

        timer.cancelTimer();
        // The same stored target, now an hour in the past: startTimer must refuse it and remove
        // the stored keys.
        store(Calendar.HOUR_OF_DAY, -1);
        timer.startTimer();
        assertFalse(timer.running);
        assertFalse(Shared.preferences().contains("timer_hours"));
    }

    /** What an earlier run of the app left: a target some hours from now, with the timer itself gone. */
    private void store(int field, int amount) {
        Calendar target = Calendar.getInstance();
        // Calendar.add carries across midnight, so date, month and year are stored too: at 23:30,
        // one hour ahead becomes 00:30 on the next day.
        target.add(field, amount);
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putInt("timer_hours", target.get(Calendar.HOUR_OF_DAY));
        editor.putInt("timer_minutes", target.get(Calendar.MINUTE));
        editor.putInt("timer_seconds", target.get(Calendar.SECOND));
        editor.putInt("timer_date", target.get(Calendar.DATE));
        editor.putInt("timer_month", target.get(Calendar.MONTH));
        editor.putInt("timer_year", target.get(Calendar.YEAR));
        // commit writes at once, so MainActivity or startTimer reading straight afterwards sees
        // the values.
        editor.commit();
    }

    @Test
    public void presetsSendAFreeUserToPremiumAndAPremiumUserSavesAndAppliesOne() {
        TimerActivity screen = openTimerScreen().get();
        // The second preset slot (index 1), tapped while the user is on the free tier.
        screen.findViewById(R.id.presetSetClockTime2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from-timer", false));
        assertNull(timer.getShortcut(1));

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        screen.findViewById(R.id.radioTimer).performClick();
        // As a premium user in countdown mode, tapping the empty preset saves the current
        // 15-minute duration into it.
        screen.findViewById(R.id.presetSetClockTime2).performClick();
        assertEquals("0 horas y 15 minutos", text(screen, R.id.presetClockText2));
        assertTrue(Shared.preferences().getString("TimerShortcutsKey", "").contains("15"));

        // The preset is applied from clock mode, so the check below proves it brings back its own
        // countdown mode and not only its duration.
        screen.findViewById(R.id.radioClock).performClick();
        screen.findViewById(R.id.layoutPreset2).performClick();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioTimer)).isChecked());
        assertEquals("00:15:00", text(screen, R.id.textViewTimer));
    }

    @Test
    public void timerDefaultsFromSettingsShapeTheTimerScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionSelected(TimerMenuAdapter.TimerOption.DEFAULT_TIMER);
        // The premium screen is started from a posted callback, so the looper must run before it
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        main.onOptionSelected(TimerMenuAdapter.TimerOption.DEFAULT_TIMER);
        // Row 1, which the countdown radio checked below shows to be the countdown mode.
        choose(1);
        main.onOptionSelected(TimerMenuAdapter.TimerOption.DEFAULT_COUNTDOWN);
        TimePickerDialog duration = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // One hour thirty, which the timer screen shows as 01:30:00.
        duration.updateTime(1, 30);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onOptionSelected(TimerMenuAdapter.TimerOption.HIDE_ACTIVITY);
        choose(SleepTimer.HideActivityMode.INSTANT.ordinal());

        TimerActivity screen = openTimerScreen().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioTimer)).isChecked());
        assertEquals("01:30:00", text(screen, R.id.textViewTimer));
        screen.findViewById(R.id.buttonSetTimer).performClick();
        assertTrue(timer.running);
        // With the INSTANT hide mode chosen above, setting the timer closes the screen at once.
        assertTrue(screen.isFinishing());
    }

    /** Picks a row in the open number-picker dialog and accepts it. */
    private static void choose(int value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's whole view is the NumberPicker; assertNotNull fails a dialog built without
        // one.
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        assertNotNull(picker);
        // setValue takes the picker's value, so callers pass an ordinal or row number, never a
        // label.
        picker.setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
