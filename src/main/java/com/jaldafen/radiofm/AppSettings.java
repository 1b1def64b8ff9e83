/*
 * Holds the app's display settings (font, text size, theme, logos, sort orders and the flags that
 * hide single warnings or controls) in one instance, created eagerly and filled from shared
 * preferences when the class loads. Each setter updates its field and writes it back through
 * savePreference, using the PreferenceItem index that loadSettings reads for that field. Most
 * setters then send a local kUpdateStyles broadcast so that listening screens restyle. The size
 * and typeface getters return fixed values while bad-vision mode is on. Because the instance is
 * built in a static initializer, Shared.preferences() and Shared.currentContext must be ready
 * before AppSettings is first used.
 */
package com.jaldafen.radiofm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tapadoo.alerter.Alerter;
import app.preferences.FontOption;
import app.preferences.PreferenceItem;
import app.preferences.SortOption;
import app.preferences.ThemeOption;

import java.util.Timer;
import java.util.TimerTask;

public class AppSettings {

    private boolean boldText = false;
    private boolean boldCurrentStation = false;
    private boolean darkModeSync = false;
    /**
     * Reference point for scaleFromBase: this size maps to baseScale, and every 5 units above or
     * below it moves the scaled size by 1.
     */
    private float baseTextSize = 16.0f;
    /**
     * The user's chosen size. loadSettings and setTextSize recompute scaledTextSize from it, so
     * the two always change together.
     */
    private float textSize = 16.0f;
    private ThemeOption darkTheme = new ThemeOption(0);
    private boolean showLogosLight = true;
    private boolean showLogosDark = true;
    private FontOption fontChoice = new FontOption(0);
    private float baseScale = 12.0f;
    private float scaledTextSize = 12.0f;
    private SortOption stationSortOrder = new SortOption(0);
    private SortOption favoritesSortOrder = new SortOption(0);
    private boolean hideWarningAds = false;
    private boolean hideWarningProblem = false;
    private boolean hideWarningTemp = false;
    private boolean hideVolume = false;
    private boolean hideTimer = false;
    private boolean hideEqualizer = false;
    private boolean hideChromecast = false;
    private boolean hideAdvancedSettings = false;
    private boolean hideAnticut = false;
    private boolean hideLastFrequents = false;


    private boolean badVisionMode = false;

    /**
     * Set only when a preview starts. Each new start replaces the reference.
     */
    private Timer previewTimer;

    private static final AppSettings sInstance = new AppSettings();

    /**
     * Reads the applied style in Shared.themeInt, not the "night-theme" preference that
     * setNightTheme writes. Only the three night or dark styles count.
     */
    public static boolean isNightTheme() {
        if(Shared.themeInt == R.style.AppTheme_ThemeNight || Shared.themeInt == R.style.AppTheme_ThemeDark || Shared.themeInt == R.style.AppTheme_ThemeNightPure)
            return true;
        else
            return false;
    }

    /**
     * Either check alone is enough to report a restriction, and each can be switched off by its
     * own SKIP_ preference. The background check exists only from API 30. If it is skipped or
     * passes, the battery-optimization exemption check still decides.
     */
    private boolean isBatteryRestricted(){
        ActivityManager mgr = (ActivityManager) Shared.currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        PowerManager powerManager =  (PowerManager) Shared.currentContext.getSystemService(Context.POWER_SERVICE);
        SharedPreferences prefs = Shared.preferences();
        String packageName = Shared.currentContext.getPackageName();
        if(mgr!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !prefs.getBoolean(PrefKeys.SKIP_BACKGROUND_CHECK, false) && mgr.isBackgroundRestricted()){
            return true;
        } else if(powerManager!=null && !prefs.getBoolean(PrefKeys.SKIP_BATTERY_CHECK, false) && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return true;
        } else{
            return false;
        }
    }

    // Preference keys are resolved through PreferenceItem by their numeric index
    private void loadSettings(){
        // The missing-key defaults match the field initializers, except boldCurrentStation, which
        // loads as true when its key is absent.
        SharedPreferences prefs = Shared.preferences();
        fontChoice = new FontOption(prefs.getInt(new PreferenceItem(0).getKey(), 0));
        boldText = prefs.getBoolean(new PreferenceItem(1).getKey(), false);
        badVisionMode = prefs.getBoolean(new PreferenceItem(20).getKey(), false);
        textSize = prefs.getFloat(new PreferenceItem(2).getKey(), baseTextSize);
        // Derived right after textSize so the pair stays consistent. For example, a stored 21
        // gives 12 + (21 - 16) / 5 = 13.
        scaledTextSize = scaleFromBase(textSize);
        darkTheme = new ThemeOption(prefs.getInt(new PreferenceItem(5).getKey(), 0));
        showLogosLight = prefs.getBoolean(new PreferenceItem(6).getKey(), true);
        showLogosDark = prefs.getBoolean(new PreferenceItem(7).getKey(), true);
        stationSortOrder = new SortOption(prefs.getInt(new PreferenceItem(8).getKey(), 0));
        favoritesSortOrder = new SortOption(prefs.getInt(new PreferenceItem(21).getKey(), 0));
        boldCurrentStation = prefs.getBoolean(new PreferenceItem(9).getKey(), true);
        // Below API 30 the stored value is ignored and darkModeSync is always false after loading.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            darkModeSync = prefs.getBoolean(new PreferenceItem(10).getKey(), false);
        } else {
            darkModeSync = false;
        }
        hideWarningAds = prefs.getBoolean(new PreferenceItem(11).getKey(), false);
        hideWarningProblem = prefs.getBoolean(new PreferenceItem(12).getKey(), false);
        hideWarningTemp = prefs.getBoolean(new PreferenceItem(13).getKey(), false);
        hideVolume = prefs.getBoolean(new PreferenceItem(14).getKey(), false);
        hideLastFrequents = prefs.getBoolean(new PreferenceItem(22).getKey(), false);
        hideTimer = prefs.getBoolean(new PreferenceItem(16).getKey(), false);
        hideEqualizer = prefs.getBoolean(new PreferenceItem(23).getKey(), false);
        hideChromecast = prefs.getBoolean(new PreferenceItem(17).getKey(), false);
        hideAdvancedSettings = prefs.getBoolean(new PreferenceItem(18).getKey(), false);
        hideAnticut = prefs.getBoolean(new PreferenceItem(19).getKey(), false);
    }

    /**
     * LocalBroadcastManager delivers only inside this process, to receivers registered for
     * kUpdateStyles.
     */
    private void broadcastStyleUpdate() {
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kUpdateStyles));
    }
    private void broadcastThemeChanged(){
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kChangedTheme));
    }
    /**
     * Writes the value that the item reports through getStoredValue under the item's key. Only
     * Boolean, Float and Integer values are written; any other type commits an unchanged editor.
     * commit() writes synchronously on the calling thread.
     */
    private void savePreference(PreferenceItem prefItem){
        SharedPreferences.Editor editor = Shared.preferencesEditor();

        if(prefItem.getStoredValue() instanceof Boolean){
            editor.putBoolean(prefItem.getKey(), (Boolean) prefItem.getStoredValue());
        } else if(prefItem.getStoredValue() instanceof Float){
            editor.putFloat(prefItem.getKey(), (Float) prefItem.getStoredValue());
        } else if(prefItem.getStoredValue() instanceof Integer){
            editor.putInt(prefItem.getKey(), (Integer) prefItem.getStoredValue());
        }

        editor.commit();
    }
    private void showPreviewEndedToast() {
        Alerter.create(Shared.currentActivity)
                .setText("Vista previa finalizada")
                .setIcon(R.drawable.ic_info_outline_white_24px)
                .show();
    }
    /**
     * Linear map around baseTextSize, at 5 size units per scale unit: 16 gives 12, 21 gives 13 and
     * 11 gives 11.
     */
    private float scaleFromBase(float size){
        float diff = (size-baseTextSize)/5.0f;
        size = baseScale + diff;
        return size;
    }

    /**
     * Private, so getInstance is the only way in. Settings are read once here and afterwards
     * change only through the setters.
     */
    private AppSettings() {
        loadSettings();
    }

    public static AppSettings getInstance(){
        return sInstance;
    }

    public boolean isBoldText() {
        return boldText;
    }

    public boolean isBoldCurrentStation() {
        return boldCurrentStation;
    }

    public boolean isDarkModeSync() {
        return darkModeSync;
    }

    public boolean isBadVisionMode() {
        return badVisionMode;
    }

    public boolean isShowLogosDark() {
        return showLogosDark;
    }

    public boolean isShowLogosLight() {
        return showLogosLight;
    }

    /**
     * The bad-vision flag is persisted. Starting it schedules a one-time task 60000 ms (one minute)
     * later. That task runs on the Timer's own thread, clears the flag, broadcasts kShowPremium
     * and shows the banner.
     */
    public void togglePreview(){
        // Ending early also cancels the pending task, so it cannot clear the flag, broadcast
        // kShowPremium and show the banner a second time.
        if(isBadVisionMode()){
            showPreviewEndedToast();
            setBadVisionMode(false);
            // The bad-vision flag is persisted, so no timer exists after a restart
            if(previewTimer != null) {
                previewTimer.cancel();
            }
        } else {
            setBadVisionMode(true);
            // Each start creates a fresh Timer, and its task runs on that Timer's thread rather
            // than the UI thread.
            previewTimer = new Timer();
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setBadVisionMode(false);
                    Intent intent = new Intent(Shared.kShowPremium);
                    LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(Shared.currentContext);
                    localBroadcaster.sendBroadcast(intent);
                    showPreviewEndedToast();
                }
            }, 60000);
        }
    }
    /**
     * Bold is used when bold text or bad-vision mode is on. Otherwise only the logo of the active
     * player's current radio is bold, and only while boldCurrentStation is set. This needs an active
     * RadioPlayer.
     */
    public Typeface pickTypeface(StationLogo logo){
        if(isBoldText() || isBadVisionMode()){
            return fontChoice.getBoldTypeface();
        }
        else{
            // Requires an active RadioPlayer.
            RadioPlayer activePlayer = RadioPlayer.getActiveInstance();
            // Identity comparison: only the very StationLogo object held as currentRadio is bold,
            // not an equal copy. getInstance() is this same singleton.
            if(logo == activePlayer.currentRadio && getInstance().boldCurrentStation){
                return fontChoice.getBoldTypeface();
            }
            return fontChoice.getRegularTypeface();
        }
    }
    /**
     * Every value goes back through its own setter, so each is saved and most setters broadcast
     * kUpdateStyles themselves. boldCurrentStation is reset to false, although a missing key loads
     * as true. One last broadcast follows the banner.
     */
    public void resetSettings(){
        setFontChoice(new FontOption(0));
        setTextSize(baseTextSize);
        setBoldText(false);
        setDarkModeSync(false);
        setBoldCurrentStation(false);
        setDarkTheme(new ThemeOption(0));

        // Runs only when the applied style is a night one. setNightTheme(true) then stores that
        // state and broadcasts kChangedTheme.
        if(AppSettings.isNightTheme()){
            setNightTheme(true);
        }

        setStationSortOrder(new SortOption(0));

        setFavoritesSortOrder(new SortOption(0));
        setShowLogosLight(true);
        setShowLogosDark(true);
        setHideWarningTemp(false);
        setHideWarningProblem(false);
        setHideWarningAds(false);
        setHideVolume(false);
        setHideTimer(false);
        setHideEqualizer(false);
        setHideChromecast(false);
        setHideAdvancedSettings(false);
        setHideAnticut(false);
        setBadVisionMode(false);
        setHideLastFrequents(false);
        Alerter.create(Shared.currentActivity)
                .setText("Ajustes restaurados")
                .setIcon(R.drawable.ic_info_outline_white_24px)
                .show();
        broadcastStyleUpdate();
    }
    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
        savePreference(new PreferenceItem(1));
        broadcastStyleUpdate();
    }

    /**
     * The field is assigned before applySystemNightMode, because applyConfiguration reads
     * darkModeSync.
     */
    public void setDarkModeSync(boolean darkModeSync) {
        this.darkModeSync = darkModeSync;
        if(darkModeSync){
            applySystemNightMode();
        }
        savePreference(new PreferenceItem(10));
        broadcastStyleUpdate();
    }

    public void setBoldCurrentStation(boolean boldCurrentStation) {
        this.boldCurrentStation = boldCurrentStation;
        savePreference(new PreferenceItem(9));
        broadcastStyleUpdate();
    }

    /**
     * Saved without any broadcast, unlike most setters.
     */
    public void setDarkTheme(ThemeOption darkTheme) {
        this.darkTheme = darkTheme;
        savePreference(new PreferenceItem(5));
    }

    public void setFontChoice(FontOption fontChoice) {
        this.fontChoice = fontChoice;
        savePreference(new PreferenceItem(0));
        broadcastStyleUpdate();
    }

    /**
     * For example, 26 stores textSize 26 and scaledTextSize 12 + (26 - 16) / 5 = 14.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.scaledTextSize = scaleFromBase(textSize);
        savePreference(new PreferenceItem(2));
        broadcastStyleUpdate();
    }

    public void setHideAdvancedSettings(boolean hideAdvancedSettings) {
        this.hideAdvancedSettings = hideAdvancedSettings;
        savePreference(new PreferenceItem(18));
        broadcastStyleUpdate();
    }

    public void setHideAnticut(boolean hideAnticut) {
        this.hideAnticut = hideAnticut;
        savePreference(new PreferenceItem(19));
        broadcastStyleUpdate();
    }

    public void setHideChromecast(boolean hideChromecast) {
        this.hideChromecast = hideChromecast;
        savePreference(new PreferenceItem(17));
        broadcastStyleUpdate();
    }

    public void setHideEqualizer(boolean hideEqualizer) {
        this.hideEqualizer = hideEqualizer;
        savePreference(new PreferenceItem(23));
        broadcastStyleUpdate();
    }

    public void setHideLastFrequents(boolean hideLastFrequents) {
        this.hideLastFrequents = hideLastFrequents;
        savePreference(new PreferenceItem(22));
        broadcastStyleUpdate();
    }

    public void setHideTimer(boolean hideTimer) {
        this.hideTimer = hideTimer;
        savePreference(new PreferenceItem(16));
        broadcastStyleUpdate();
    }

    public void setHideVolume(boolean hideVolume) {
        this.hideVolume = hideVolume;
        savePreference(new PreferenceItem(14));
        // Hiding the control sets the active player's volume to 1.0, so the volume does not stay
        // at a level the user can no longer change. This needs an active RadioPlayer.
        if(hideVolume) {
            RadioPlayer.getActiveInstance().audioPlayer.setVolume(1.0f);
        }
        broadcastStyleUpdate();
    }

    /**
     * In bad-vision mode, fixed sizes override the user's choice: 20 here, 18 large and 14
     * small, against textSize, 15 and 12.
     */
    public float getCurrentTextSize(){
        if(isBadVisionMode()){
            return 20f;
        }
        else{
            return textSize;
        }
    }

    public float getLargeTextSize(){
        if(isBadVisionMode()){
            return 18f;
        }
        else{
            return 15f;
        }
    }

    /**
     * Same rule as pickTypeface, but without the current-station case.
     */
    public Typeface getTypeface(){
        if(isBoldText() || isBadVisionMode()){
            return fontChoice.getBoldTypeface();
        } else{
            return fontChoice.getRegularTypeface();
        }
    }

    /**
     * Always bold, whatever boldText or bad-vision mode says.
     */
    public Typeface getPrimaryTypeface() {
        return fontChoice.getBoldTypeface();
    }

    public void setHideWarningAds(boolean hideWarningAds) {
        this.hideWarningAds = hideWarningAds;
        savePreference(new PreferenceItem(11));
        broadcastStyleUpdate();
    }

    public void setHideWarningProblem(boolean hideWarningProblem) {
        this.hideWarningProblem = hideWarningProblem;
        savePreference(new PreferenceItem(12));
        broadcastStyleUpdate();
    }

    public float getSmallTextSize(){
        if(isBadVisionMode()){
            return 14f;
        }
        else{
            return 12f;
        }
    }

    public void setHideWarningTemp(boolean hideWarningTemp) {
        this.hideWarningTemp = hideWarningTemp;
        savePreference(new PreferenceItem(13));
        broadcastStyleUpdate();
    }

    public ThemeOption getDarkTheme() {
        return darkTheme;
    }

    /**
     * The current display option's offset is added on top of the effective text size, including
     * the bad-vision size.
     */
    public float getLineHeight() {
        return getCurrentTextSize()+DisplayOptionManager.currentOption.getTextSizeOffset();
    }

    /**
     * togglePreview's task also calls this from its Timer thread, so the save and the broadcast
     * then happen on that thread.
     */
    public void setBadVisionMode(boolean badVisionMode) {
        this.badVisionMode = badVisionMode;
        savePreference(new PreferenceItem(20));
        broadcastStyleUpdate();
    }

    public float getTextSize() {
        return textSize;
    }

    public float getBaseTextSize() {
        return baseTextSize;
    }

    /**
     * Writes the literal "night-theme" key, not a PreferenceItem key, and changes no field. The
     * broadcast is sent before commit() runs.
     */
    public void setNightTheme(boolean nightTheme){
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean("night-theme", nightTheme);
        broadcastThemeChanged();
        editor.commit();
    }

    public FontOption getFontChoice() {
        return fontChoice;
    }

    public void setShowLogosDark(boolean showLogosDark) {
        this.showLogosDark = showLogosDark;
        savePreference(new PreferenceItem(7));
        broadcastStyleUpdate();
    }

    public void setShowLogosLight(boolean showLogosLight) {
        this.showLogosLight = showLogosLight;
        savePreference(new PreferenceItem(6));
        broadcastStyleUpdate();
    }

    public void setFavoritesSortOrder(SortOption favoritesSortOrder) {
        this.favoritesSortOrder = favoritesSortOrder;
        savePreference(new PreferenceItem(21));
        broadcastStyleUpdate();
    }

    public void setStationSortOrder(SortOption style) {
        this.stationSortOrder = style;
        savePreference(new PreferenceItem(8));
        broadcastStyleUpdate();
    }

    /**
     * In bad-vision mode this is derived from 20, so 12 + (20 - 16) / 5 = 12.8.
     */
    public float getScaledTextSize(){
        if(isBadVisionMode()){
            return scaleFromBase(getCurrentTextSize());
        } else {
            return scaledTextSize;
        }
    }
    /**
     * Passes the current configuration of Shared.currentContext. setDarkModeSync calls this only
     * after storing the new flag.
     */
    public void applySystemNightMode(){
        applyConfiguration(Shared.currentContext.getResources().getConfiguration());
    }

    /**
     * When darkModeSync is set and the purchase state is not PREMIUM, this returns without changes.
     * Otherwise the stored theme follows the system night mode, and UNDEFINED counts as day. It
     * writes only when the two disagree.
     */
    public void applyConfiguration(Configuration newConfig){
        if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM && darkModeSync) {
            return;
        }
        // The mask keeps only the night-mode bits of uiMode.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Already night, so nothing is written and no kChangedTheme broadcast goes out.
                if (AppSettings.isNightTheme()) {
                    break;
                }
                AppSettings.getInstance().setNightTheme(true);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                if (AppSettings.isNightTheme()) {
                    AppSettings.getInstance().setNightTheme(false);
                }
                break;
        }
    }

    public SortOption getStationSortOrder() {
        return stationSortOrder;
    }

    public boolean isHideAdvancedSettings() {
        return hideAdvancedSettings;
    }

    public boolean isHideAnticut() {
        return hideAnticut;
    }

    public boolean isHideChromecast() {
        return hideChromecast;
    }

    public boolean isHideEqualizer() {
        return hideEqualizer;
    }

    public boolean isHideLastFrequents() {
        return hideLastFrequents;
    }

    public boolean isHideTimer() {
        return hideTimer;
    }

    public SortOption getFavoritesSortOrder() {
        return favoritesSortOrder;
    }

    /**
     * While the app is background-restricted or not exempt from battery optimizations, this
     * reports false so the volume control stays visible. isHideVolume returns the stored choice.
     * The system services are queried on every call.
     */
    public boolean isHideVolumeEffective(){
        if(isBatteryRestricted()){
            return false;
        } else {
            return hideVolume;
        }

    }

    public boolean isHideVolume() {
        return hideVolume;
    }



    public boolean isHideWarningAds() {
        return hideWarningAds;
    }

    public boolean isHideWarningProblem() {
        return hideWarningProblem;
    }

    public boolean isHideWarningTemp() {
        return hideWarningTemp;
    }


}
