/*
 * Decides when to ask for a rating and shows the prompt, using three preference values: the first
 * launch time, the launch count and a finished flag. Each init call updates the first two.
 * showIfNeeded compares them with the static Config and shows the dialog. The dialog's buttons
 * then restart the count, open the store or end prompting, and report the choice to the static
 * Listener.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The rating prompt. init counts launches from the first one; showIfNeeded asks once both the
 * configured days and launches have passed. "Later" starts the count again, while rating or
 * declining ends the prompts for good.
 */
public class CategorySettingsFragment {

    private static final String firstLaunchKey = "rate_first_launch";
    private static final String launchCountKey = "rate_launch_count";
    private static final String finishedKey = "rate_finished";
    /**
     * One day in milliseconds, 86,400,000, kept as a long so that products with it are computed in
     * long.
     */
    private static final long dayMillis = 24L * 60 * 60 * 1000;

    /**
     * Static, so the config and listener are shared by every caller until they are replaced.
     */
    private static Config config;
    private static Listener listener;

    public static class Config {
        /**
         * Any resource id left unset stays 0.
         */
        private int days;
        private int launches;
        private int titleId;
        private int messageId;
        private int neutralId;
        private int negativeId;
        private int positiveId;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int resId) {
            titleId = resId;
        }

        public void setMessage(int resId) {
            messageId = resId;
        }

        public void setNeutralButton(int resId) {
            neutralId = resId;
        }

        public void setNegativeButton(int resId) {
            negativeId = resId;
        }

        public void setPositiveButton(int resId) {
            positiveId = resId;
        }
    }

    public interface Listener {
        void onRemindLater();

        void onRateRequested();

        void onDeclined();
    }

    public static void init(Activity activity) {
        SharedPreferences preferences = Shared.preferences();
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        // The first launch time is written only once, so later calls keep the original time.
        if (!preferences.contains(firstLaunchKey)) {
            editor.putLong(firstLaunchKey, System.currentTimeMillis());
        }
        editor.putInt(launchCountKey, preferences.getInt(launchCountKey, 0) + 1);
        // commit writes synchronously, so the new count is stored before this method returns.
        editor.commit();
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    public static void showIfNeeded(Activity activity) {
        SharedPreferences preferences = Shared.preferences();
        // Nothing is shown before setConfig has run or after the user rated or declined.
        if (config == null || preferences.getBoolean(finishedKey, false)) return;

        // With no stored first launch the elapsed time is about zero, so the days test then passes
        // only when days is 0 or less.
        long firstLaunch = preferences.getLong(firstLaunchKey, System.currentTimeMillis());
        // days is widened to long by the multiplication. Example: with days 3 and launches 5, the
        // prompt shows once 259,200,000 ms have passed and init has counted at least 5 launches.
        boolean daysPassed = System.currentTimeMillis() - firstLaunch >= config.days * dayMillis;
        boolean launchesPassed = preferences.getInt(launchCountKey, 0) >= config.launches;
        if (daysPassed && launchesPassed) {
            showRateDialog(activity);
        }
    }

    /**
     * Reads config directly, so setConfig must have run first; this method shows the dialog
     * whatever the counters say.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(config.titleId)
                .setMessage(config.messageId)
                .setPositiveButton(config.positiveId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store opens, so prompting has already
                        // ended even if starting the store throws.
                        finish();
                        openStore(activity);
                        if (listener != null) listener.onRateRequested();
                    }
                })
                .setNeutralButton(config.neutralId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The days and launches are counted again from now.
                        SharedPreferences.Editor editor = Shared.preferencesEditor();
                        editor.putLong(firstLaunchKey, System.currentTimeMillis());
                        editor.putInt(launchCountKey, 0);
                        editor.commit();
                        if (listener != null) listener.onRemindLater();
                    }
                })
                .setNegativeButton(config.negativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same finished flag as rating, so showIfNeeded returns
                        // early from then on.
                        finish();
                        if (listener != null) listener.onDeclined();
                    }
                })
                .show();
    }

    private static void finish() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(finishedKey, true);
        editor.commit();
    }

    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; if no activity handles it, the Play Store web
            // page opens in its place.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
