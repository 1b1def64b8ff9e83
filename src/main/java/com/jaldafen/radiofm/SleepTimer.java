/*
 * Runs the sleep timer that stops the active RadioPlayer at a chosen moment, and keeps the timer
 * defaults and shortcuts shown on its screens. setTimerAt and setTimerIn first cancel any timer,
 * store the target as six separate preference values, and then call startTimer. startTimer turns
 * that target into a delay through getRemainingMillis and schedules a java.util.Timer task. When
 * the task fires it moves to the UI thread, stops playback and broadcasts kTimerStop. Defaults and
 * the hide-activity mode live in fields mirrored to preferences, loaded once by the private
 * constructor, and three shortcut slots are saved as a Gson JSON list.
 */
package com.jaldafen.radiofm;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SleepTimer {

    /**
     * True from scheduling until the task fires or cancelTimer runs. cancelTimer relies on it to
     * know that countdownTimer exists.
     */
    public boolean running = false;

    /**
     * null means unset, and the matching preference key is absent. defaultHour and defaultMinute
     * are a clock time, while defaultHours and defaultMinutes are a countdown duration.
     */
    public Integer defaultHour = null;
    public Integer defaultMinute = null;
    public Integer defaultHours = null;
    public Integer defaultMinutes = null;
    /**
     * The default screen mode. The isHourMode() method instead reads "timer_is_hour", the mode of
     * the last timer that was set.
     */
    public boolean isHourMode = true;

    private final String defaultHourKey = "timer_default_hour";
    private final String defaultMinuteKey = "timer_default_minute";
    private final String defaultHoursKey = "timer_default_hours";
    private final String defaultMinutesKey = "timer_default_minutes";
    private final String defaultScreenHourKey = "timer_default_screen_hour";
    private final String hideActivityKey = "timer_hide_activity";
    private Timer countdownTimer;

    public HideActivityMode hideActivityMode = HideActivityMode.DISABLED;

    /**
     * The codes 0 to 4 match the picker positions in showHideActivityPicker, so picker.getValue()
     * maps straight through fromCode.
     */
    public enum HideActivityMode{
        DISABLED(0), THIRTY_SECONDS(1), TEN_SECONDS(2), FIVE_SECONDS(3), INSTANT(4);
        private int code;
        private static Map byCode = new HashMap();
        HideActivityMode(int code){
            this.code = code;
        }

        /**
         * Returns null for a code with no constant.
         */
        public static HideActivityMode fromCode(int code){
            return (HideActivityMode) byCode.get(code);
        }
        static{
            for(HideActivityMode val: HideActivityMode.values()){
                byCode.put(val.code, val);
            }
        }

        public String getLabel(){
            switch (this){
                case DISABLED:
                    return "Desactivado";
                case THIRTY_SECONDS:
                    return "30 segundos";
                case TEN_SECONDS:
                    return "10 segundos";
                case FIVE_SECONDS:
                    return "5 segundos";
                case INSTANT:
                    return "Al instante";
                default:
                    return "";
            }
        }
        /**
         * -1 for DISABLED, and 0 for INSTANT.
         */
        public int getDurationMillis(){
            switch (this){
                case THIRTY_SECONDS:
                    return 30000;
                case TEN_SECONDS:
                    return 10000;
                case FIVE_SECONDS:
                    return 5000;
                case INSTANT:
                    return 0;
                default:
                    return -1;
            }
        }
    }

    private static final SleepTimer sInstance = new SleepTimer();

    /**
     * Three slots, where null marks an empty one.
     */
    private ArrayList shortcuts = new ArrayList(Arrays.asList(new TimeSpan[]{null, null, null}));
    private final String shortcutsKey = "TimerShortcutsKey";

    private SleepTimer(){
        loadDefaults();
        loadShortcuts();
    }

    public static SleepTimer getInstance(){
        return sInstance;
    }

    /**
     * -1 stands for a missing key, so a stored -1 also reads as null.
     */
    private Integer readDefaultValue(String key){
        SharedPreferences prefs = Shared.preferences();
        int value = prefs.getInt(key, -1);
        if(value==-1){
            return null;
        } else {
            return value;
        }
    }

    private void loadDefaults(){
        SharedPreferences prefs = Shared.preferences();
        defaultHour = readDefaultValue(defaultHourKey);
        defaultMinute = readDefaultValue(defaultMinuteKey);
        defaultHours = readDefaultValue(defaultHoursKey);
        defaultMinutes = readDefaultValue(defaultMinutesKey);
        isHourMode = prefs.getBoolean(defaultScreenHourKey, true);
        // An unknown stored code leaves hideActivityMode null.
        hideActivityMode = HideActivityMode.fromCode(prefs.getInt(hideActivityKey, HideActivityMode.DISABLED.code));
    }

    private void loadShortcuts(){
        SharedPreferences prefs = Shared.preferences();
        // An absent key gives an empty string, which Gson parses to null. That case is caught just
        // below.
        shortcuts = new Gson().fromJson(prefs.getString(shortcutsKey, ""), new TypeToken<ArrayList<TimeSpan>>(){}.getType());
        if(shortcuts == null){
            shortcuts = new ArrayList(Arrays.asList(new TimeSpan[]{null, null, null}));
        }
        // Pads a short list to three slots. A longer stored list is kept as it is.
        if(shortcuts.size() < 3){
            for(int i = shortcuts.size(); i < 3; i++){
                shortcuts.add(null);
            }
        }
    }

    private void saveShortcuts(){
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putString(shortcutsKey, new Gson().toJson(shortcuts));
        editor.commit();
    }
    /**
     * Picker positions 0 to 4 are the enum codes in declaration order.
     */
    public void showHideActivityPicker() {
        final NumberPicker picker = new NumberPicker(Shared.currentContext);
        picker.setMinValue(0);
        picker.setMaxValue(4);
        picker.setDisplayedValues(new String[]{HideActivityMode.DISABLED.getLabel(),HideActivityMode.THIRTY_SECONDS.getLabel(),HideActivityMode.TEN_SECONDS.getLabel(),HideActivityMode.FIVE_SECONDS.getLabel(),HideActivityMode.INSTANT.getLabel()});
        AlertDialog.Builder builder = new AlertDialog.Builder(Shared.currentActivity);
        builder.setView(picker);
        builder.setTitle("Tipo");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                setHideActivityMode(HideActivityMode.fromCode(picker.getValue()));
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kTimerHideActivity));
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Rebuilds the target from the six stored parts, but only checks that timer_hours is present.
     * Calendar.set keeps the current milliseconds, so both calendars share them. For example, a
     * target of 23:30:00 read at 23:00:00 gives 1,800,000 ms. A missing or already-passed target
     * returns -1.
     */
    public long getRemainingMillis(){
        SharedPreferences prefs = Shared.preferences();
        int hours = prefs.getInt("timer_hours", -1);
        if(hours > -1) {
            int seconds = prefs.getInt("timer_seconds", -1);
            int minutes = prefs.getInt("timer_minutes", -1);
            int date = prefs.getInt("timer_date", -1);
            int month = prefs.getInt("timer_month", -1);
            int year = prefs.getInt("timer_year", -1);
            Calendar timerCalendar = Calendar.getInstance();
            timerCalendar.set(year, month, date, hours, minutes, seconds);

            Calendar currentCalendar = Calendar.getInstance();
            long diff = timerCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
            if (diff < 0) {
                return -1;
            } else {
                return diff;
            }
        }
        return -1;
    }

    /**
     * Clears the stored target and broadcasts "timer-stop" even when no timer was running.
     */
    public void cancelTimer(){
        if(running) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.remove("timer_hours");
        editor.remove("timer_minutes");
        editor.remove("timer_seconds");
        editor.remove("timer_date");
        editor.remove("timer_month");
        editor.remove("timer_year");
        editor.commit();
        running = false;
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent("timer-stop"));
    }

    /**
     * For example, 1 hour and 5 minutes shows as "01:05".
     */
    public String describeDefaultDuration(){
        if(hasDefaultDuration()){
            return String.format("%02d:%02d", defaultHours, defaultMinutes);
        } else {
            return "Por defecto";
        }
    };

    public String describeDefaultTime(){
        if(hasDefaultTime()){
            return String.format("%02d:%02d", defaultHour, defaultMinute);
        } else {
            return "Por defecto";
        }
    };

    public String describeDefaultMode(){
        if(isHourMode){
            return "Hora";
        } else {
            return "Cuenta atrás";
        }
    }

    public boolean hasDefaultDuration(){
        if(defaultHours != null && defaultMinutes != null){
            return true;
        } else {
            return false;
        }
    }

    public boolean hasDefaultTime(){
        if(defaultHour != null && defaultMinute != null){
            return true;
        } else {
            return false;
        }
    }

    public String getHideActivityName(){
        return hideActivityMode.getLabel();
    }

    /**
     * setTimerAt writes true, and setTimerIn overwrites it with false afterwards. A missing key
     * reads as true.
     */
    public boolean isHourMode(){
        SharedPreferences prefs = Shared.preferences();
        return prefs.getBoolean("timer_is_hour", true);
    }
    public void resetDefaults(){
        setDefaultTime(null, null);
        setDefaultDuration(null, null);
        setHourMode(true);
        setHideActivityMode(HideActivityMode.DISABLED);
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kDefaultsTimerChanged));
    }
    public void startTimer(){
        long duration = getRemainingMillis();
        // A missing or past target is cleared through cancelTimer instead of being scheduled.
        if(duration < 0){
            cancelTimer();
            return;
        }
        countdownTimer = new Timer();
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kTimerStart));
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer task runs on its own thread, so the playback stop is posted to the UI
                // thread. Shared.currentActivity must be set when the task fires.
                Shared.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RadioPlayer.getActiveInstance().stopPlayback();
                        running = false;
                        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kTimerStop));
                    }
                });
            }
        }, duration);
        Log.d("TIME", duration+"");
        running = true;
    }

    /**
     * Clears any timer first, then stores the target and starts it.
     */
    public void setTimerAt(int hour, int minute, int second){
        cancelTimer();
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        Calendar desiredCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        int year = desiredCalendar.get(Calendar.YEAR);
        int month = desiredCalendar.get(Calendar.MONTH);
        int date = desiredCalendar.get(Calendar.DATE);

        desiredCalendar.set(year, month, date, hour, minute, second);
        // A time already past today moves to tomorrow. For example, at 23:50 a request for 00:10
        // targets the next day's 00:10.
        if(desiredCalendar.compareTo(currentCalendar) < 0){
            desiredCalendar.add(Calendar.DATE, 1);
        }
        // The parts are read back after the add, so Calendar carries any month or year rollover,
        // such as 31 December into 1 January.
        editor.putInt("timer_hours", desiredCalendar.get(Calendar.HOUR_OF_DAY));
        editor.putInt("timer_minutes", desiredCalendar.get(Calendar.MINUTE));
        editor.putInt("timer_seconds", desiredCalendar.get(Calendar.SECOND));
        editor.putInt("timer_date", desiredCalendar.get(Calendar.DATE));
        editor.putInt("timer_month", desiredCalendar.get(Calendar.MONTH));
        editor.putInt("timer_year", desiredCalendar.get(Calendar.YEAR));
        editor.putBoolean("timer_is_hour", true);
        editor.commit();

        startTimer();
    }
    /**
     * If either argument is null, both keys are removed, yet the fields still take the values
     * exactly as passed.
     */
    public void setDefaultDuration(Integer hours, Integer minutes){
        defaultHours = hours;
        defaultMinutes = minutes;
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        if(hours == null || minutes == null){
            editor.remove(defaultHoursKey);
            editor.remove(defaultMinutesKey);
        } else {
            editor.putInt(defaultHoursKey, defaultHours);
            editor.putInt(defaultMinutesKey, defaultMinutes);
        }

        editor.commit();
    }
    public void setDefaultTime(Integer hour, Integer minute){
        defaultHour = hour;
        defaultMinute = minute;
        SharedPreferences.Editor editor = Shared.preferencesEditor();

        if(hour == null || minute == null){
            editor.remove(defaultHourKey);
            editor.remove(defaultMinuteKey);
        }
        else{
            editor.putInt(defaultHourKey, defaultHour);
            editor.putInt(defaultMinuteKey, defaultMinute);
        }

        editor.commit();
    }

    public void setHourMode(boolean isHourMode){
        this.isHourMode = isHourMode;
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean( defaultScreenHourKey, isHourMode);
        editor.commit();
    }

    public void setHideActivityMode(HideActivityMode mode){
        hideActivityMode = mode;
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putInt(hideActivityKey, mode.code);
        editor.commit();
    }

    /**
     * index must be below the list size, which is at least 3 after loading. ArrayList.set throws
     * otherwise.
     */
    public void setShortcut(TimeSpan shortcut, int index){
        shortcuts.set(index, shortcut);
        saveShortcuts();
    }

    /**
     * Turns a duration into a clock time and hands it to setTimerAt, which cancels again and
     * starts the timer. For example, 1 h 30 at 22:40:15 gives setTimerAt(0, 10, 15), which falls
     * on the next day. The mode flag is then stored as false, overwriting the true that setTimerAt
     * wrote.
     */
    public void setTimerIn(int hours, int minutes){
        cancelTimer();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.add(Calendar.HOUR_OF_DAY, hours);
        currentCalendar.add(Calendar.MINUTE, minutes);
        setTimerAt(currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), currentCalendar.get(Calendar.SECOND));
        SharedPreferences.Editor editor = Shared.preferencesEditor();

        editor.putBoolean("timer_is_hour", false);
        editor.commit();
    }

    /**
     * Returns null beyond the last slot, as well as for an empty slot.
     */
    public TimeSpan getShortcut(int index){
        if(shortcuts.size() > index){
            return (TimeSpan) shortcuts.get(index);
        } else {
            return null;
        }
    }

    public void showDefaultDurationPicker(){
        int THEME;
        if(AppSettings.isNightTheme()){
            THEME = R.style.DialogNight;
        } else{
            THEME = R.style.DialogDay;
        }
        Integer hour = 0;
        // Without a default, the picker opens at 00:01 in 24-hour view.
        Integer minute = 1;
        if(hasDefaultDuration()){
            hour = defaultHours;
            minute = defaultMinutes;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(Shared.currentActivity, THEME, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int newHour, int newMinute) {
                setDefaultDuration(newHour, newMinute);
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kDefaultsTimerChanged));
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
    public void showDefaultTimePicker(){
        int THEME;
        if(AppSettings.isNightTheme()){
            THEME = R.style.DialogNight;
        } else{
            THEME = R.style.DialogDay;
        }
        Integer hour = 0;
        Integer minute = 0;
        if(hasDefaultTime()){
            hour = defaultHour;
            minute = defaultMinute;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(Shared.currentActivity, THEME, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                setDefaultTime(hour, minute);
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kDefaultsTimerChanged));
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
    public void showDefaultModePicker() {
        final NumberPicker picker = new NumberPicker(Shared.currentContext);
        picker.setMinValue(0);
        picker.setMaxValue(1);
        picker.setDisplayedValues(new String[]{"Hora", "Cuenta atrás"});
        AlertDialog.Builder builder = new AlertDialog.Builder(Shared.currentActivity);
        builder.setView(picker);
        builder.setTitle("Tipo");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Position 0 ("Hora") selects hour mode, and position 1 selects countdown.
                setHourMode(picker.getValue() == 0 ? true : false);
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kDefaultsTimerChanged));
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create();
        builder.show();
    }

}
