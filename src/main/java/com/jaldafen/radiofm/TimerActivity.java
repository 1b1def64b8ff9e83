/*
 * A screen that starts or stops the shared SleepTimer, either at a time of day or after a
 * duration. It keeps one hour/minute pair per mode, and useClockMode picks which pair is shown,
 * edited and used to start. While the timer runs, refreshState hides the pickers and a
 * self-rescheduling 1 s ticker redraws the remaining time. After a start, a second countdown tells
 * how long until the screen hides, and a Timer then closes it. Three preset slots live in
 * SleepTimer and can be saved or applied only in the premium state. A "timer-stop" broadcast
 * re-syncs the views while the screen exists.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends ScaledFontActivity {
    /**
     * True uses clockHour/clockMinute (a time of day); false uses timerHours/timerMinutes (a
     * duration). The segmented group's listener flips it.
     */
    private boolean useClockMode = true;
    /**
     * -1 means not set; savePreset skips such a pair, and loadSavedValues fills it in during
     * onCreate.
     */
    private int clockHour = -1;
    private int clockMinute = -1;
    private TextView hoursLabel; // h
    private TextView minutesLabel; // m
    private TextView secondsLabel; // s
    private TextView preset1Text;
    private TextView preset2Text;
    private TextView preset3Text;
    /**
     * Created by startCountdown and cancelled when a running timer is stopped from this screen.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before the screen hides itself; only changed on the UI thread.
     */
    private int remainingSeconds;
    private ScrollView scrollContainer;

    /**
     * Duration pair, with the same -1 rule as the clock pair.
     */
    private int timerMinutes = -1;
    private int timerHours = -1;

    /**
     * Makes the views follow SleepTimer.running. When running, it checks the radio button for the
     * timer's mode, starts the remaining-time ticker, hides the picker, presets and mode switch,
     * and pushes the time label down 100 dp. Otherwise it shows the picker with the chosen value
     * and uses a 16 dp margin. It uses scrollContainer, so bindViews must run first.
     */
    private void refreshState() {
        TextView timerLabel = (TextView) findViewById(R.id.textViewTimer);
        RadioButton radioClock = (RadioButton) findViewById(R.id.radioClock);
        RadioButton radioTimer = (RadioButton) findViewById(R.id.radioTimer);
        Button statusButton = (Button) findViewById(R.id.btnTimerSelectDate);
        TextView actionButton = (Button) findViewById(R.id.buttonSetTimer);
        SegmentedGroup group = (SegmentedGroup) findViewById(R.id.timerSegmentedGroup);
        TextView remainingLabel = (TextView) findViewById(R.id.textViewTimerInfo);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timerLabel.getLayoutParams();

        if (SleepTimer.getInstance().running) {
            if(SleepTimer.getInstance().isHourMode())
            {
                radioClock.setChecked(true);
            }
            else
            {
                radioTimer.setChecked(true);
            }
            startRemainingTicker();

            statusButton.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.detenercuentaatras));

            // The button is always enabled; its background follows SleepTimer.running.
            updateActionButton(true);
            scrollContainer.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            remainingLabel.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, (int)Shared.convertDpToPixel(100), 0, 0);
        } else {
            radioClock.setChecked(true);
            statusButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.crearcuentaatras));
            updateActionButton(false);
            scrollContainer.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);
            updateTimeDisplay();
            remainingLabel.setVisibility(View.GONE);
            layoutParams.setMargins(0, (int)Shared.convertDpToPixel(16), 0, 0);
        }
        // The margin set above on the same params object only takes effect once they are set back
        // on the view.
        timerLabel.setLayoutParams(layoutParams);
        updateCloseButton();
    }
    /**
     * Lets onStart copy the timer's mode into the switch only on the first start, so a later
     * return to this screen keeps the mode the user picked.
     */
    private boolean initialStateApplied = false;

    /**
     * The three save buttons store the current value of the active mode into slots 0, 1 and 2.
     */
    private void bindPresetButtons() {
        ((Button) findViewById(R.id.presetSetClockTime1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreset(0);
            }
        });
        ((Button) findViewById(R.id.presetSetClockTime2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreset(1);
            }
        });
        ((Button) findViewById(R.id.presetSetClockTime3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreset(2);
            }
        });
    }

    /**
     * Wires the select button to a 24-hour TimePickerDialog and writes now + 15 minutes into the
     * label. Calendar rolls the hour over, so at 23:50 the label reads 00:05. loadSavedValues and
     * updateTimeDisplay later in onCreate overwrite this text.
     */
    private void initDefaultTime() {
        TextView label = (TextView) findViewById(R.id.textViewTimer);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 15);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Button btnSelect = (Button) findViewById(R.id.btnTimerSelectDate);
        Button btnAction = (Button) findViewById(R.id.buttonSetTimer);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the pair of the active mode. In duration mode the hours and
                // minutes are picked on a clock face, so the longest duration is 23:59.
                int hour = clockHour;
                int minute = clockMinute;
                if(!useClockMode)
                {
                    hour = timerHours;
                    minute = timerMinutes;
                }
                int theme = AppSettings.isNightTheme() ? R.style.DialogStyleNight : R.style.DialogStyle;
                TimePickerDialog dialog = new TimePickerDialog(
                        TimerActivity.this,
                        theme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                                // Only the pair of the active mode changes; the other keeps its
                                // value.
                                if(useClockMode) {
                                    clockHour = selectedHour;
                                    clockMinute = selectedMinute;
                                }
                                else
                                {
                                    timerHours = selectedHour;
                                    timerMinutes = selectedMinute;
                                }
                                updateTimeDisplay();

                                updateActionButton(true);
                            }
                        },
                        hour,
                        minute,
                        true);
                dialog.show();
            }
        });
        label.setText(String.format("%02d:%02d", hour, minute));
    }

    /**
     * Night theme uses accentDark for all three cards, else accent.
     */
    private void applyCardColors() {
        CardView card1 = (CardView) findViewById(R.id.card1);
        CardView card2 = (CardView) findViewById(R.id.card2);
        CardView card3 = (CardView) findViewById(R.id.card3);

        int color = getResources().getColor(R.color.accent);
        if(AppSettings.isNightTheme())
            color = getResources().getColor(R.color.accentDark);

        card1.setCardBackgroundColor(color);
        card2.setCardBackgroundColor(color);
        card3.setCardBackgroundColor(color);
    }

    private void bindPresetClicks() {
        ((LinearLayout) findViewById(R.id.layoutPreset1)).setOnClickListener(presetClickListener(0));
        ((LinearLayout) findViewById(R.id.layoutPreset2)).setOnClickListener(presetClickListener(1));
        ((LinearLayout) findViewById(R.id.layoutPreset3)).setOnClickListener(presetClickListener(2));
    }

    /**
     * An empty slot (null) shows the R.string.empty text.
     */
    private void updatePresetLabels() {
        TimeSpan clock1 = SleepTimer.getInstance().getShortcut(0);
        TimeSpan clock2 = SleepTimer.getInstance().getShortcut(1);
        TimeSpan clock3 = SleepTimer.getInstance().getShortcut(2);

        preset1Text.setText(clock1 != null ? clock1.toString() : getString(R.string.empty));
        preset2Text.setText(clock2 != null ? clock2.toString() : getString(R.string.empty));
        preset3Text.setText(clock3 != null ? clock3.toString() : getString(R.string.empty));
    }

    /**
     * The slot index is captured per listener, so each layout applies its own slot.
     */
    private View.OnClickListener presetClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(index);
            }
        };
    }

    /**
     * Fills both pairs from SleepTimer's stored defaults, else uses now + 15 minutes and a 0 h 15
     * min duration. At 22:50 with no stored time, the clock pair becomes 23:05.
     */
    private void loadSavedValues() {
        if (SleepTimer.getInstance().hasDefaultTime()) {
            clockHour = SleepTimer.getInstance().defaultHour;
            clockMinute = SleepTimer.getInstance().defaultMinute;
        } else {
            AbstractDateTime defaultTime = new DateTime().plusMinutes(15);
            clockMinute = defaultTime.getMinuteOfHour();
            clockHour = defaultTime.getHourOfDay();
        }

        if (SleepTimer.getInstance().hasDefaultDuration()) {
            timerHours = SleepTimer.getInstance().defaultHours;
            timerMinutes = SleepTimer.getInstance().defaultMinutes;
        } else {
            timerHours = 0;
            timerMinutes = 15;
        }

        updateTimeDisplay();
    }


    /**
     * Outside the premium state it opens PremiumActivity and saves nothing. The TimeSpan keeps the
     * mode flag, so applyPreset can switch back to that mode. A pair holding -1 is not saved.
     */
    private void savePreset(int index) {
        PurchaseManager.PremiumState state = PurchaseManager.getInstance().getState();

        if (state != PurchaseManager.PremiumState.PREMIUM) {
            openPremium();
            return;
        }

        if(useClockMode) {
            if (clockHour > -1 && clockMinute > -1) {
                TimeSpan clock = new TimeSpan(useClockMode, clockHour, clockMinute);
                SleepTimer.getInstance().setShortcut(clock, index);
                updatePresetLabels();
            }
        }
        else {
            if (timerHours > -1 && timerMinutes > -1) {
                TimeSpan clock = new TimeSpan(useClockMode, timerHours, timerMinutes);
                SleepTimer.getInstance().setShortcut(clock, index);
                updatePresetLabels();
            }
        }
    }

    private void bindViews() {
        hoursLabel = (TextView) findViewById(R.id.textViewH);
        minutesLabel = (TextView) findViewById(R.id.textViewM);
        secondsLabel = (TextView) findViewById(R.id.textViewS);
        preset1Text = (TextView) findViewById(R.id.presetClockText1);
        preset2Text = (TextView) findViewById(R.id.presetClockText2);
        preset3Text = (TextView) findViewById(R.id.presetClockText3);
        scrollContainer = (ScrollView) findViewById(R.id.scrollView);
    }
    /**
     * The "from-timer" extra tells PremiumActivity it was opened from this screen.
     */
    private void openPremium() {
        final Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("from-timer", true);
        startActivity(intent);
    }

    // Counts down the seconds until the screen hides itself
    private void startCountdown() {
        // The Timer is created before the mode check, so countdownTimer is never null once this
        // method has run.
        countdownTimer = new Timer();
        if(SleepTimer.getInstance().hideActivityMode != SleepTimer.HideActivityMode.DISABLED) {
            switch (SleepTimer.getInstance().hideActivityMode) {
                case THIRTY_SECONDS:
                    remainingSeconds = 30;
                    break;
                case TEN_SECONDS:
                    remainingSeconds = 10;
                    break;
                case FIVE_SECONDS:
                    remainingSeconds = 5;
                    break;
            }

            // The first tick is scheduled here and the text is drawn with tick false, so only one
            // tick chain runs; each tick schedules the next.
            scheduleTick();
            updateCountdownText(false);
        }
    }
    /**
     * Schedules a single task 1 s ahead on countdownTimer. The task moves to the UI thread,
     * decrements the count and redraws with tick true, which schedules the next run while the
     * count is above 0. From 5, the text reads 5, 4, 3, 2, 1 and then the base message at 0.
     */
    private void scheduleTick() {
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        updateCountdownText(true);
                    }
                });
            }
        }, 1000);
    }

    /**
     * The close button reads "Ocultar" (hide) while the timer runs, else "Cerrar".
     */
    private void updateCloseButton() {
        TextView button = (Button) findViewById(R.id.buttonCloseTimer);
        button.setText("Cerrar");
        if(SleepTimer.getInstance().running)
            button.setText("Ocultar");
    }
    private void updateActionButton(boolean enabled) {
        TextView button = (Button) findViewById(R.id.buttonSetTimer);
        button.setEnabled(true);
        button.setBackgroundResource(SleepTimer.getInstance().running ? R.drawable.cerrar_button : R.drawable.set_button);
    }

    /**
     * Splits the remaining millis into h:m:s. For 3 725 000 ms that is 3725 s, giving 1 h and 125
     * s, so 2 min 5 s and "01:02:05". When the timer is no longer running, nothing is drawn and no
     * new tick is started, so the ticker loop ends.
     */
    private void updateRemaining(boolean tick) {
        TextView timerLabel = (TextView) findViewById(R.id.textViewTimer);
        long millis = SleepTimer.getInstance().getRemainingMillis();
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long remainingSeconds = totalSeconds % 3600;
        long minutes = remainingSeconds / 60;
        long seconds = remainingSeconds % 60;
        if(SleepTimer.getInstance().running)
        {
            timerLabel.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            if(tick)
            {
                startRemainingTicker();
            }
        }
    }

    private void updateCountdownText(boolean tick) {
        TextView label = (TextView) findViewById(R.id.textViewTimerInfo);
        String secondsText = String.valueOf(remainingSeconds);
        // The singular unit is used only for exactly 1; zero and below never reach the display, as
        // the next check drops the line.
        String unit = remainingSeconds > 1 ? " segundos" : " segundo";
        String display = secondsText + unit;
        String message = "Aunque ocultes esta pantalla, el temporizador se mantendrá activo en segundo plano hasta que finalice la cuenta atrás o hasta que lo detengas de forma manual.";
        message += "\n\nEl temporizador se ocultará en "  + display;
        if(remainingSeconds <= 0)
        {
            message = "Aunque ocultes esta pantalla, el temporizador se mantendrá activo en segundo plano hasta que finalice la cuenta atrás o hasta que lo detengas de forma manual.";
        }
        label.setText(message);
        // Here & is a non-short-circuit boolean AND, and > binds tighter, so this reads tick &&
        // remainingSeconds > 0.
        boolean shouldTick = tick & remainingSeconds > 0;
        if (shouldTick) {
            scheduleTick();
        }
    }
    /**
     * Draws the time at once, then schedules one refresh after 1 s. Each refresh calls back here
     * through updateRemaining(true), which gives a 1 s loop on a new Timer each time. Each Timer
     * ends with its one task, and the loop ends once this screen is destroyed.
     */
    private void startRemainingTicker() {
        updateRemaining(false);
        Timer ticker = new Timer();
        ticker.schedule(new TimerTask() {
            @Override
            public void run() {
                ticker.cancel();
                // runOnUiThread of any activity posts to the main thread, so the update runs there
                // even if another activity is current.
                Shared.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed())
                            updateRemaining(true);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Clock mode shows "HH:mm". Duration mode appends ":00" seconds, so 0 h 15 min reads
     * "00:15:00".
     */
    private void updateTimeDisplay() {
        TextView label = (TextView) findViewById(R.id.textViewTimer);
        if(useClockMode)
            label.setText(String.format("%02d:%02d", clockHour, clockMinute));
        else label.setText(String.format("%02d:%02d:%02d", timerHours, timerMinutes, 0));
    }

    /**
     * While the timer runs, the hide/cancel row replaces the start button.
     */
    private void updateButtonVisibility() {
        Button startButton = (Button) findViewById(R.id.buttonSetTimer);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_settimer);
        if (SleepTimer.getInstance().running) {
            startButton.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Same premium gate as savePreset. Checking the segment first fires the mode listener, so
     * useClockMode already matches the preset when updateTimeDisplay draws it.
     */
    private void applyPreset(int presetIndex) {
        PurchaseManager.PremiumState state = PurchaseManager.getInstance().getState();
        if (state != PurchaseManager.PremiumState.PREMIUM) {
            openPremium();
            return;
        }

        TimeSpan shortcut = SleepTimer.getInstance().getShortcut(presetIndex);
        if (shortcut != null) {
            SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.timerSegmentedGroup);
            segmentedGroup.check(shortcut.useClockFormat ? R.id.radioClock : R.id.radioTimer);

            if (shortcut.useClockFormat) {
                clockHour = shortcut.hours;
                clockMinute = shortcut.minutes;
            } else {
                timerHours = shortcut.hours;
                timerMinutes = shortcut.minutes;
            }
            updateTimeDisplay();

            updateActionButton(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        this.setTheme(Shared.themeInt);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_timer);

        // bindViews runs before refreshState, which reads scrollContainer.
        bindViews();
        // A "timer-stop" broadcast re-syncs the screen with SleepTimer until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerStopReceiver, new IntentFilter("timer-stop"));
        final Button closeButton = (Button) findViewById(R.id.buttonCloseTimer);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button cardsbtn = (Button)findViewById(R.id.buttonTimerShowCards);
        cardsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Settings are shown only when the current activity is a MainActivity; otherwise
                // the button just closes this screen.
                Activity a = Shared.currentActivity;
                if(a instanceof MainActivity)
                {
                    MainActivity ma = (MainActivity)a;
                    ma.showSettingsAfterDelay();
                }
            }
        });



        initDefaultTime();

        SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.timerSegmentedGroup);
        // Changes the select button text and the mode. The display is redrawn only when no timer
        // is running, so a running countdown keeps its remaining-time text.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                TextView btnSelect = (Button) findViewById(R.id.btnTimerSelectDate);

                if(radioGroup.getCheckedRadioButtonId() == R.id.radioClock){
                    btnSelect.setText("Seleccionar una hora");
                    useClockMode = true;
                } else {
                    btnSelect.setText("Seleccionar tiempo");
                    useClockMode = false;
                }
                if(!SleepTimer.getInstance().running)
                    updateTimeDisplay();
            }
        });
        int vis =  SleepTimer.getInstance().running ? View.GONE : View.VISIBLE;
        segmentedGroup.setVisibility(vis);
        final Button buttonSetTimer = (Button) findViewById(R.id.buttonSetTimer);
        buttonSetTimer.setOnClickListener(new View.OnClickListener() {
            // Starts the timer, or stops the running one
            @Override
            public void onClick(View v) {


                // With no hour in either pair there is nothing to start, so the screen just
                // closes.
                if (clockHour == -1 && timerHours == -1) {
                    finish();
                    return;
                }
                else {
                    int hours = useClockMode ? clockHour : timerHours;
                    int minutes = useClockMode ? clockMinute : timerMinutes;
                    SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.timerSegmentedGroup);
                    // The same button stops a running timer: it cancels it, resets the views,
                    // stops the hide countdown and closes.
                    if (SleepTimer.getInstance().running) {
                        SleepTimer.getInstance().cancelTimer();
                        refreshState();
                        updateTimeDisplay();
                        segmentedGroup.setVisibility(View.VISIBLE);
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        finish();
                    }
                    else {
                        // Clock mode targets a time of day with 0 seconds; duration mode counts
                        // from now.
                        if(useClockMode)
                        {
                            SleepTimer.getInstance().setTimerAt(hours, minutes, 0);
                        }
                        else {
                            SleepTimer.getInstance().setTimerIn(hours, minutes);
                        }
                        segmentedGroup.setVisibility(View.GONE);
                        startCountdown();
                        // -1 keeps the screen open, a positive value closes it after that many ms,
                        // and 0 closes it at once.
                        int timeout = SleepTimer.getInstance().hideActivityMode.getDurationMillis();
                        if (timeout != -1) {
                            if(timeout > 0)
                            {
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, timeout);
                            }
                            else
                                finish();
                        }
                    }
                }
                // This also runs after finish(); the views still exist until the activity is
                // destroyed.
                updateButtonVisibility();
            }
        });

        final Button buttonCancelTimer = (Button) findViewById(R.id.buttonCancelTimer);
        final Button buttonHideTimer = (Button) findViewById(R.id.buttonHideTimer);
        buttonHideTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonCancelTimer.setOnClickListener(new View.OnClickListener() {
            // Cancel the Timer
            @Override
            public void onClick(View v) {
                // Cancels the timer, resets the views to the stopped state and closes the screen.
                SleepTimer.getInstance().cancelTimer();
                refreshState();
                updateTimeDisplay();
                updateButtonVisibility();
                finish();
            }
        });

        // Order matters: refreshState needs the bound views, and loadSavedValues comes later, so
        // its values replace those from initDefaultTime before the final draw.
        refreshState();
        updateActionButton(SleepTimer.getInstance().running);
        bindPresetClicks();
        bindPresetButtons();
        updatePresetLabels();
        loadSavedValues();
        updateCloseButton();
        updateButtonVisibility();
        if (SleepTimer.getInstance().running) {
            startRemainingTicker();
        } else {
            updateTimeDisplay();
        }

        applyCardColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is not called after the screen
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerStopReceiver);
    }

    /**
     * Each "timer-stop" broadcast reruns refreshState to match SleepTimer's current state.
     */
    private BroadcastReceiver timerStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Handle the broadcast
            refreshState();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (initialStateApplied) return;

        SegmentedGroup modeGroup = (SegmentedGroup) findViewById(R.id.timerSegmentedGroup);
        // Checking the segment fires the mode listener, which sets useClockMode and the select
        // button text to match the timer's stored mode.
        modeGroup.check(SleepTimer.getInstance().isHourMode ? R.id.radioClock : R.id.radioTimer);

        initialStateApplied = true;
    }
}
