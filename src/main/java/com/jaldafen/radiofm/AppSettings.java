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

/**
 * Process-wide display settings, created once when the class loads. Each setter stores its value
 * in SharedPreferences right away and most also broadcast kUpdateStyles.
 */
public class AppSettings {

    private boolean customFont = false;
    private boolean showHints = false;
    private boolean premiumOnly = false;
    private float baseTextSize = 16.0f;
    private float textSize = 16.0f;
    private ThemeOption accentColor = new ThemeOption(0);
    private boolean flagH = true;
    private boolean flagI = true;
    private FontOption fontChoice = new FontOption(0);
    private float baseScale = 12.0f;
    private float scaledTextSize = 12.0f;
    private SortOption shapeStyle = new SortOption(0);
    private SortOption secondaryShapeStyle = new SortOption(0);
    private boolean flagN = false;
    private boolean flagO = false;
    private boolean flagP = false;
    private boolean flagQ = false;
    private boolean flagR = false;
    private boolean flagS = false;
    private boolean flagT = false;
    private boolean flagU = false;
    private boolean flagV = false;
    private boolean flagX = false;


    private boolean previewActive = false;

    private Timer previewTimer;

    /**
     * Created eagerly, so the constructor reads preferences during class loading and
     * Shared.preferences() must already work then.
     */
    private static final AppSettings sInstance = new AppSettings();

    public static boolean isNightTheme() {
        if(Shared.themeInt == R.style.AppTheme_ThemeNight || Shared.themeInt == R.style.AppTheme_ThemeDark || Shared.themeInt == R.style.AppTheme_ThemeNightPure)
            return true;
        else
            return false;
    }

    /**
     * Returns true if either system restriction applies. The background check runs only on API 30
     * (R) and up. Each check can be switched off with its own SKIP_* preference.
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
        SharedPreferences prefs = Shared.preferences();
        fontChoice = new FontOption(prefs.getInt(new PreferenceItem(0).getKey(), 0));
        customFont = prefs.getBoolean(new PreferenceItem(1).getKey(), false);
        previewActive = prefs.getBoolean(new PreferenceItem(20).getKey(), false);
        textSize = prefs.getFloat(new PreferenceItem(2).getKey(), baseTextSize);
        // scaledTextSize is derived from textSize and must be recomputed whenever textSize
        // changes, as setTextSize does.
        scaledTextSize = scaleFromBase(textSize);
        accentColor = new ThemeOption(prefs.getInt(new PreferenceItem(5).getKey(), 0));
        flagH = prefs.getBoolean(new PreferenceItem(6).getKey(), true);
        flagI = prefs.getBoolean(new PreferenceItem(7).getKey(), true);
        shapeStyle = new SortOption(prefs.getInt(new PreferenceItem(8).getKey(), 0));
        secondaryShapeStyle = new SortOption(prefs.getInt(new PreferenceItem(21).getKey(), 0));
        showHints = prefs.getBoolean(new PreferenceItem(9).getKey(), true);
        // Below API 30 the stored value is ignored and premiumOnly is always false after loading.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            premiumOnly = prefs.getBoolean(new PreferenceItem(10).getKey(), false);
        } else {
            premiumOnly = false;
        }
        flagN = prefs.getBoolean(new PreferenceItem(11).getKey(), false);
        flagO = prefs.getBoolean(new PreferenceItem(12).getKey(), false);
        flagP = prefs.getBoolean(new PreferenceItem(13).getKey(), false);
        flagQ = prefs.getBoolean(new PreferenceItem(14).getKey(), false);
        flagX = prefs.getBoolean(new PreferenceItem(22).getKey(), false);
        flagR = prefs.getBoolean(new PreferenceItem(16).getKey(), false);
        flagS = prefs.getBoolean(new PreferenceItem(23).getKey(), false);
        flagT = prefs.getBoolean(new PreferenceItem(17).getKey(), false);
        flagU = prefs.getBoolean(new PreferenceItem(18).getKey(), false);
        flagV = prefs.getBoolean(new PreferenceItem(19).getKey(), false);
    }

    private void broadcastStyleUpdate() {
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kUpdateStyles));
    }
    private void broadcastThemeChanged(){
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kChangedTheme));
    }
    /**
     * Writes the value that the item reports through getDefaultValue under the item's key. Only
     * Boolean, Float and Integer values are written; any other type commits an unchanged editor.
     * commit() writes synchronously on the calling thread.
     */
    private void savePreference(PreferenceItem prefItem){
        SharedPreferences.Editor editor = Shared.preferencesEditor();

        if(prefItem.getDefaultValue() instanceof Boolean){
            editor.putBoolean(prefItem.getKey(), (Boolean) prefItem.getDefaultValue());
        } else if(prefItem.getDefaultValue() instanceof Float){
            editor.putFloat(prefItem.getKey(), (Float) prefItem.getDefaultValue());
        } else if(prefItem.getDefaultValue() instanceof Integer){
            editor.putInt(prefItem.getKey(), (Integer) prefItem.getDefaultValue());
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
     * Every 5 units of size away from baseTextSize (16) moves the result 1 unit away from
     * baseScale (12). For example, 21 gives 13 and 11 gives 11.
     */
    private float scaleFromBase(float size){
        float diff = (size-baseTextSize)/5.0f;
        size = baseScale + diff;
        return size;
    }

    private AppSettings() {
        loadSettings();
    }

    public static AppSettings getInstance(){
        return sInstance;
    }

    public boolean isCustomFont() {
        return customFont;
    }

    public boolean isShowHints() {
        return showHints;
    }

    public boolean isPremiumOnly() {
        return premiumOnly;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public boolean isFlagI() {
        return flagI;
    }

    public boolean isFlagH() {
        return flagH;
    }

    /**
     * The preview flag is persisted. Starting it schedules a one-time task 60000 ms (one minute)
     * later. That task runs on the Timer's own thread, clears the flag, broadcasts kShowPremium
     * and shows the banner.
     */
    public void togglePreview(){
        if(isPreviewActive()){
            showPreviewEndedToast();
            setPreviewActive(false);
            // The preview flag is persisted, so no timer exists after a restart
            if(previewTimer != null) {
                previewTimer.cancel();
            }
        } else {
            setPreviewActive(true);
            previewTimer = new Timer();
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setPreviewActive(false);
                    Intent intent = new Intent(Shared.kShowPremium);
                    LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(Shared.currentContext);
                    localBroadcaster.sendBroadcast(intent);
                    showPreviewEndedToast();
                }
            }, 60000);
        }
    }
    /**
     * Bold is used when the custom font or preview is on. Otherwise only the logo of the active
     * player's current radio is bold, and only while hints are shown. This needs an active
     * RadioPlayer.
     */
    public Typeface pickTypeface(StationLogo logo){
        if(isCustomFont() || isPreviewActive()){
            return fontChoice.getBoldTypeface();
        }
        else{
            RadioPlayer activePlayer = RadioPlayer.getActiveInstance();
            if(logo == activePlayer.currentRadio && getInstance().showHints){
                return fontChoice.getBoldTypeface();
            }
            return fontChoice.getRegularTypeface();
        }
    }
    /**
     * Each setter below commits and broadcasts separately, so a reset sends many style updates,
     * plus the final one after the banner.
     */
    public void resetSettings(){
        setFontChoice(new FontOption(0));
        setTextSize(baseTextSize);
        setCustomFont(false);
        setPremiumOnly(false);
        setShowHints(false);
        setAccentColor(new ThemeOption(0));

        // This only rewrites the stored night flag to true and sends a theme-change broadcast.
        // Shared.themeInt is left unchanged.
        if(AppSettings.isNightTheme()){
            setNightTheme(true);
        }

        setShapeStyle(new SortOption(0));

        setSecondaryShapeStyle(new SortOption(0));
        setFlagH(true);
        setFlagI(true);
        setFlagP(false);
        setFlagO(false);
        setFlagN(false);
        setFlagQ(false);
        setFlagR(false);
        setFlagS(false);
        setFlagT(false);
        setFlagU(false);
        setFlagV(false);
        setPreviewActive(false);
        setFlagX(false);
        Alerter.create(Shared.currentActivity)
                .setText("Ajustes restaurados")
                .setIcon(R.drawable.ic_info_outline_white_24px)
                .show();
        broadcastStyleUpdate();
    }
    public void setCustomFont(boolean customFont) {
        this.customFont = customFont;
        savePreference(new PreferenceItem(1));
        broadcastStyleUpdate();
    }

    /**
     * The field is assigned before applySystemNightMode, because applyConfiguration reads
     * premiumOnly.
     */
    public void setPremiumOnly(boolean premiumOnly) {
        this.premiumOnly = premiumOnly;
        if(premiumOnly){
            applySystemNightMode();
        }
        savePreference(new PreferenceItem(10));
        broadcastStyleUpdate();
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
        savePreference(new PreferenceItem(9));
        broadcastStyleUpdate();
    }

    /**
     * Unlike the other setters, this one sends no style broadcast.
     */
    public void setAccentColor(ThemeOption accentColor) {
        this.accentColor = accentColor;
        savePreference(new PreferenceItem(5));
    }

    public void setFontChoice(FontOption fontChoice) {
        this.fontChoice = fontChoice;
        savePreference(new PreferenceItem(0));
        broadcastStyleUpdate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.scaledTextSize = scaleFromBase(textSize);
        savePreference(new PreferenceItem(2));
        broadcastStyleUpdate();
    }

    public void setFlagU(boolean flagU) {
        this.flagU = flagU;
        savePreference(new PreferenceItem(18));
        broadcastStyleUpdate();
    }

    public void setFlagV(boolean flagV) {
        this.flagV = flagV;
        savePreference(new PreferenceItem(19));
        broadcastStyleUpdate();
    }

    public void setFlagT(boolean flagT) {
        this.flagT = flagT;
        savePreference(new PreferenceItem(17));
        broadcastStyleUpdate();
    }

    public void setFlagS(boolean flagS) {
        this.flagS = flagS;
        savePreference(new PreferenceItem(23));
        broadcastStyleUpdate();
    }

    public void setFlagX(boolean flagX) {
        this.flagX = flagX;
        savePreference(new PreferenceItem(22));
        broadcastStyleUpdate();
    }

    public void setFlagR(boolean flagR) {
        this.flagR = flagR;
        savePreference(new PreferenceItem(16));
        broadcastStyleUpdate();
    }

    /**
     * Enabling this resets the active player's volume to 1.0, so an active RadioPlayer must exist.
     */
    public void setFlagQ(boolean flagQ) {
        this.flagQ = flagQ;
        savePreference(new PreferenceItem(14));
        if(flagQ) {
            RadioPlayer.getActiveInstance().audioPlayer.setVolume(1.0f);
        }
        broadcastStyleUpdate();
    }

    /**
     * While preview is active, fixed sizes override the user's choice: 20 here, 18 large and 14
     * small, against textSize, 15 and 12.
     */
    public float getCurrentTextSize(){
        if(isPreviewActive()){
            return 20f;
        }
        else{
            return textSize;
        }
    }

    public float getLargeTextSize(){
        if(isPreviewActive()){
            return 18f;
        }
        else{
            return 15f;
        }
    }

    public Typeface getTypeface(){
        if(isCustomFont() || isPreviewActive()){
            return fontChoice.getBoldTypeface();
        } else{
            return fontChoice.getRegularTypeface();
        }
    }

    public Typeface getPrimaryTypeface() {
        return fontChoice.getBoldTypeface();
    }

    public void setFlagN(boolean flagN) {
        this.flagN = flagN;
        savePreference(new PreferenceItem(11));
        broadcastStyleUpdate();
    }

    public void setFlagO(boolean flagO) {
        this.flagO = flagO;
        savePreference(new PreferenceItem(12));
        broadcastStyleUpdate();
    }

    public float getSmallTextSize(){
        if(isPreviewActive()){
            return 14f;
        }
        else{
            return 12f;
        }
    }

    public void setFlagP(boolean flagP) {
        this.flagP = flagP;
        savePreference(new PreferenceItem(13));
        broadcastStyleUpdate();
    }

    public ThemeOption getAccentColor() {
        return accentColor;
    }

    /**
     * The current display option's offset is added on top of the effective text size, including
     * the preview size.
     */
    public float getLineHeight() {
        return getCurrentTextSize()+DisplayOptionManager.currentOption.getTextSizeOffset();
    }

    public void setPreviewActive(boolean previewActive) {
        this.previewActive = previewActive;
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
     * Writes the raw "night-theme" key, not a PreferenceItem key. isNightTheme reads
     * Shared.themeInt, which this method does not change.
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

    public void setFlagI(boolean flagI) {
        this.flagI = flagI;
        savePreference(new PreferenceItem(7));
        broadcastStyleUpdate();
    }

    public void setFlagH(boolean flagH) {
        this.flagH = flagH;
        savePreference(new PreferenceItem(6));
        broadcastStyleUpdate();
    }

    public void setSecondaryShapeStyle(SortOption secondaryShapeStyle) {
        this.secondaryShapeStyle = secondaryShapeStyle;
        savePreference(new PreferenceItem(21));
        broadcastStyleUpdate();
    }

    public void setShapeStyle(SortOption style) {
        this.shapeStyle = style;
        savePreference(new PreferenceItem(8));
        broadcastStyleUpdate();
    }

    /**
     * During preview this is derived from 20, so 12 + (20 - 16) / 5 = 12.8.
     */
    public float getScaledTextSize(){
        if(isPreviewActive()){
            return scaleFromBase(getCurrentTextSize());
        } else {
            return scaledTextSize;
        }
    }
    public void applySystemNightMode(){
        applyConfiguration(Shared.currentContext.getResources().getConfiguration());
    }

    /**
     * When premiumOnly is set and the purchase state is not PREMIUM, this returns without changes.
     * Otherwise the stored theme follows the system night mode, and UNDEFINED counts as day. It
     * writes only when the two disagree.
     */
    public void applyConfiguration(Configuration newConfig){
        if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM && premiumOnly) {
            return;
        }
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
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

    public SortOption getShapeStyle() {
        return shapeStyle;
    }

    public boolean isFlagU() {
        return flagU;
    }

    public boolean isFlagV() {
        return flagV;
    }

    public boolean isFlagT() {
        return flagT;
    }

    public boolean isFlagS() {
        return flagS;
    }

    public boolean isFlagX() {
        return flagX;
    }

    public boolean isFlagR() {
        return flagR;
    }

    public SortOption getSecondaryShapeStyle() {
        return secondaryShapeStyle;
    }

    /**
     * A battery or background restriction forces false whatever the stored flag is. System
     * services are queried on every call.
     */
    public boolean isFlagQEffective(){
        if(isBatteryRestricted()){
            return false;
        } else {
            return flagQ;
        }

    }

    public boolean isFlagQ() {
        return flagQ;
    }



    public boolean isFlagN() {
        return flagN;
    }

    public boolean isFlagO() {
        return flagO;
    }

    public boolean isFlagP() {
        return flagP;
    }


}
