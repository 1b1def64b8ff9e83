/*
 * Shared holds process-wide static state and helpers for the radio app. Most methods read
 * currentContext or currentActivity, so these must be set before those methods are called; only a
 * few methods check them for null. Preferences all go through preferences() and
 * preferencesEditor() on one private file, and several methods write there and then notify screens
 * through LocalBroadcastManager using the action strings below. Other helpers refresh widgets,
 * copy files, convert units, check battery-optimization state and ask for an exemption, warn about
 * muted volume, and reset user or optional settings back to defaults.
 */
package com.jaldafen.radiofm;

import app.settings.AutoSettings;
import app.settings.PauseSettings;
import app.settings.RadioStartAdapter;
import radio.equalizer.EqualizerManager;
import dialogs.MessageDialog;
import callbacks.DialogCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.RadioManager.RadioCategory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

@Keep
public class Shared
{
    /**
     * These strings are intent actions sent through LocalBroadcastManager. Senders and receivers
     * must use the same value, so renaming one breaks its listeners.
     */
    public static String kPremiumChanged = "premium-status-changed";
    /**
     * Although it sits with the broadcast actions, this value is used as a boolean preference key.
     * showVolumeAlert reads it with a default of true, and the dialog's right button stores false.
     */
    public static String kVolumeCanShowAlert = "can-show-volume-alert";
    public static String kTimerStart = "timer-start";
    public static String kTimerStop = "timer-stop";
    public static String kTimerHideActivity = "timer-hide-activity";
    public static String kXMLLoaded = "xml-loaded";
    public static String kChangedTheme = "theme-changed";
    public static String kDefaultsTimerChanged = "defaults-timer-changed";
    public static String kShowInterstitial = "show-interstitial";
    public static String kShowPremium = "show_premium";
    public static String kTimesOpened = "times_opened-new";
    /**
     * Used as an int preference key. incrementCountPremiumClosed adds one each time, and
     * canShowFirstScreenPremium stays true while the stored count is below 3.
     */
    public static String kCountPremiumClosed = "count-premium-closed-new";
    public static String kRemoteSessionChanged = "remote-session-changed";
    public static String kPlayerActive = "player-active";
    public static String kUpdateStyles = "update-styles";
    public static String kUpdateStylesScreen = "update-styles-screen";
    public static String kBackgroundCutsShowed = "background-cuts-alert-showed";
    public static String kRadioSelected = "radio-selected";
    public static String kFavoritesImportChanged = "favorites-import-changed";
    public static String kRadioStop = "radio-stop";
    public static String kShowBannerEmptyFavoritesChanged = "show-banner-empty-favorites-changed";
    public static String kShowAndroidAutoAlertChanged = "show-android-auto-alert-changed";
    public static String kShowAndroidAutoAlert = "show-android-auto-alert";

    public static String kUpdateFavoritesManagerOptions = "kUpdateFavoritesManagerOptions";
    public static String kFavoriteChanged = "favorite-changed";
    public static String kEditFavoritesChanged = "edit-favorites-changed";

    /**
     * Keys in the private preferences file. removeUserPreferences deletes
     * preferencesFirstTimeChromecastWarning, preferencesShowProblemAlert and
     * preferencesShowAdAlert, so those alerts can appear again after a reset;
     * preferencesShowTemporalAlert is left in place.
     */
    public static String preferencesFirstTimeChromecastWarning = "castWarningKey";
    public static String preferencesShowProblemAlert = "avisoProblemasKey";
    public static String preferencesShowTemporalAlert = "avisoTemporalKey";
    public static String preferencesShowAdAlert = "avisoAnunciosKey";

    /**
     * Start-up keys. deleteAllFromPremium reads preferencesInitialScreen as an int category code,
     * preferencesInitialRadioType as an int StartOption value and preferencesInitialRadioId as a
     * station id string.
     */
    public static String preferencesInitialScreen = "InitialScreen";
    public static String preferencesFavoritesInitialScreen = "FavoritesInitialScreen";
    public static String preferencesInitialRadioType = "InitialRadioType";
    public static String preferencesInitialRadioId = "InitialRadioId";
    public static String preferencesLocalFavorites = "LocalFavorites";
    public static String preferencesCountriesFavorites = "CountriesFavorites";
    public static String preferencesLanguageFavorites = "LanguagesFavorites";
    public static String preferencesGenresFavorites = "GenresFavorites";
    public static String preferencesInitialLastRadioId = "InitialLastRadioId";
    public static String preferencesFavoriteLocal = "FavoriteLocal";
    public static String preferencesFavoriteLocalSelected = "FavoriteLocalSelected";
    public static String preferencesFavoritesId = "Favorites";
    public static String preferencesFavoritesIdLast = "FavoritesLast";
    public static String preferencesFavoritesIdFrequent = "FavoritesFrequent";
    public static String preferencesFavoritesIdNew = "FavoritesNew";
    public static String preferencesCountFavoriteLocalNotSelected = "CountFavoriteLocalNotSelected";

    /**
     * Read by almost every helper here without a null check, so it must be assigned before those
     * helpers run.
     */
    public static Context currentContext;
    /**
     * Used to show dialogs, start activities and read window metrics. Only checkVolume's alert
     * path, the battery-permission methods and showVolumeAlert return early when it is null.
     */
    public static Activity currentActivity;
    public static boolean isLoaded;
    public static boolean isSearching;

    public static RadioCategory currentCategory;
    public static RadioCategory openCategory;

    /**
     * There is one navigation stack per section, each built with its own label. Because they are
     * static, the stacks live as long as the process rather than any single activity.
     */
    public static FragmentStack nationalFragmentsController = new FragmentStack("nacionales");
    public static FragmentStack internationalFragmentsController = new FragmentStack("internacionales");
    public static FragmentStack localsFragmentsController = new FragmentStack("locales");
    public static FragmentStack favoritesFragmentsController = new FragmentStack("favoritos");
    public static FragmentStack settingsFragmentsController = new FragmentStack("ajustes");

    public static boolean isReloading = false;
    public static Integer themeInt = R.style.GridTheme;
    public static boolean themeReloadedBug = false;
    public static boolean isChangingTheme = false;

    // PREFERENCES
    private static String preferencesKey = "RadioPreferences";

    /**
     * The broadcast is sent explicitly to RadioWidget with the ids of every placed instance under
     * the extra "radioWidgetIdsKey", not the standard widget-ids extra, so the receiver must read
     * that key. It returns quietly when the device has no AppWidgetManager.
     */
    public static void updateWidgets(Context context, Parcelable parcelable) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if(appWidgetManager == null) {
            return;
        }

        ComponentName myWidget = new ComponentName(context, RadioWidget.class);
        // When no widget is placed this array is empty, and the broadcast is still sent.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(myWidget);

        Intent intent = new Intent(context, RadioWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("radioWidgetIdsKey", allWidgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * Covers are stored under the cache directory, which the system may clear, so callers must
     * cope with a missing cover.
     */
    public static String coversPath()
    {
        return Shared.currentContext.getCacheDir().getAbsolutePath()
                + "/" + "covers";
    }

    /**
     * Returns null when the asset cannot be opened, after printing the stack trace. The caller
     * must check for null and close the stream.
     */
    public static InputStream inputStreamFromAsset(String path)
    {
        AssetManager assetManager = Shared.currentContext.getAssets();

        InputStream inputStream = null;

        try
        {
            inputStream = assetManager.open(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Clears Android Auto settings, removes the user's start-up, favorites, alert and theme keys
     * in one editor, and commits. It then broadcasts a theme change because "night-theme" was
     * removed, and clears favorite flags on stations already in memory. Finally it reloads genres
     * and radio preferences so the in-memory state follows the emptied file.
     */
    public static void removeUserPreferences()
    {
        AutoSettings.getInstance().clearPreferences();

        SharedPreferences.Editor preferencesEditor = Shared.preferencesEditor();

        preferencesEditor.remove(Shared.preferencesInitialScreen);
        preferencesEditor.remove(Shared.preferencesInitialRadioType);
        preferencesEditor.remove(Shared.preferencesFavoriteLocal);
        preferencesEditor.remove(Shared.preferencesInitialLastRadioId);

        preferencesEditor.remove(Shared.preferencesFavoritesId);
        preferencesEditor.remove(Shared.preferencesFavoritesIdLast);
        preferencesEditor.remove(Shared.preferencesFavoritesIdFrequent);
        preferencesEditor.remove(Shared.preferencesFavoritesIdNew);

        preferencesEditor.remove(Shared.preferencesLocalFavorites);
        preferencesEditor.remove(Shared.preferencesGenresFavorites);

        preferencesEditor.remove(Shared.preferencesInitialRadioId);
        preferencesEditor.remove(Shared.preferencesShowAdAlert);
        preferencesEditor.remove(Shared.preferencesShowProblemAlert);
        preferencesEditor.remove(Shared.preferencesFirstTimeChromecastWarning);
        preferencesEditor.remove(VolumeViewHolder.restrictedWarningKey);
        preferencesEditor.remove(VolumeViewHolder.optimizedWarningKey);
        preferencesEditor.remove("night-theme");

        // commit() writes synchronously, so the removals are stored before the broadcast and
        // reloads that follow.
        preferencesEditor.commit();

        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kChangedTheme));

        // Removing the keys does not touch StationLogo objects already loaded, so their favorite
        // flags are reset here by hand.
        for (StationLogo radio : RadioManager.getInstance().allRadios) {
            radio.favorite = false;
        }

        GenreManager.getInstance().updateVisibleGenres();
        RadioManager.getInstance().loadPreferences();
    }

    /**
     * Creates the destination if it is missing; opening a FileOutputStream then truncates any old
     * content. Errors inside the copy are swallowed, but createNewFile and the close calls can
     * still throw IOException to the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        FileInputStream sourceStream = null;
        FileOutputStream destinationStream = null;

        try {
            sourceStream = new FileInputStream(sourceFile);
            destinationStream = new FileOutputStream(destFile);
            source = sourceStream.getChannel();
            destination = destinationStream.getChannel();
            long count = 0;
            long size = source.size();
            // transferFrom may move fewer bytes than asked, so the loop continues from the running
            // count. For example, with size 10000 and a first transfer of 8192, the next call asks
            // for 1808 at position 8192. An empty source runs the body once with a length of 0 and
            // then exits.
            do {
                count += destination.transferFrom(source, count, size - count);
            } while (count < size);
        }
        catch (Exception e) {
            // Copy failures are ignored; the streams are still closed below
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(sourceStream != null) {
                sourceStream.close();
            }
            if(destination != null) {
                destination.close();
            }
            if(destinationStream != null) {
                destinationStream.close();
            }
        }
    }

    /**
     * Uses the green family when the active player has any delay above zero seconds, and gray
     * otherwise, with a darker variant of each under the night theme. Calls
     * RadioPlayer.getActiveInstance(), so a player must exist.
     */
    public static int getDelayButtonColor()
    {
        boolean secondsDelayed = RadioPlayer.getActiveInstance().getDelaySeconds() > 0;
        int color;

        if(secondsDelayed)
        {
            if(!AppSettings.isNightTheme())
            {
                color = Shared.currentContext.getResources().getColor(R.color.green);
            }
            else
            {
                color = Shared.currentContext.getResources().getColor(R.color.darkGreen);
            }
        }
        else
        {
            if(!AppSettings.isNightTheme())
            {
                color = Shared.currentContext.getResources().getColor(R.color.grayLine);
            }
            else
            {
                color = Shared.currentContext.getResources().getColor(R.color.grayLineNight);
            }
        }

        return color;
    }

    /**
     * Favorites get green, or dark green under the night theme; every other station gets red in
     * both themes.
     */
    public static int getFavoriteButtonColor(StationLogo radio)
    {
        boolean isFavorite = radio.favorite;
        int color;

        if (isFavorite) {
            if (!AppSettings.isNightTheme()) {
                color = Shared.currentContext.getResources().getColor(R.color.green);
            } else {
                color = Shared.currentContext.getResources().getColor(R.color.darkGreen);
            }
        } else {
            color = Shared.currentContext.getResources().getColor(R.color.red);
        }

        return color;
    }

    /**
     * Each call returns a new editor on the shared file; its changes are stored only when commit
     * or apply is called on that same editor.
     */
    public static SharedPreferences.Editor preferencesEditor()
    {
        return preferences().edit();
    }

    /**
     * Every preference helper in this class reads and writes this single private file, named by
     * preferencesKey.
     */
    public static SharedPreferences preferences()
    {
        return Shared.currentContext.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
    }

    /**
     * The receiver listens while the view is attached to a window and is released when the view
     * leaves it, so a list or row shown again listens again and one that is gone is not kept.
     */
    public static void listenWhileShown(View view, final BroadcastReceiver receiver, final IntentFilter filter)
    {
        View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View shown) {
                LocalBroadcastManager.getInstance(shown.getContext()).registerReceiver(receiver, filter);
            }

            @Override
            public void onViewDetachedFromWindow(View gone) {
                LocalBroadcastManager.getInstance(gone.getContext()).unregisterReceiver(receiver);
            }
        };
        // addOnAttachStateChangeListener reports only future changes, so a view that is already
        // attached is registered at once. Without that call it would not listen until it was
        // detached and attached again.
        view.addOnAttachStateChangeListener(listener);
        if (view.isAttachedToWindow())
            listener.onViewAttachedToWindow(view);
    }

    /**
     * Returns the resource id the theme attribute resolves to, not a color value. The result is 0
     * when the attribute is absent or resolves to a literal value with no resource behind it.
     */
    public static int colorResourceFromAttr(int attr)
    {
        TypedValue typedValue = new TypedValue();
        Shared.currentContext.getTheme().resolveAttribute(attr, typedValue, true);
        final int color = typedValue.resourceId;
        if (color != 0) {
            return color;
        }

        return 0;
    }

    /**
     * Strips accents, lowercases, and removes spaces and dots, then adds ".jpg". For example, "San
     * Sebastián" becomes "sansebastian.jpg", and "St. Louis" becomes "stlouis.jpg".
     */
    private static String imageNameForLocal(String name)
    {
        String imageName = removeDiacriticalMarks(name);
        imageName = imageName.toLowerCase().replace(" ", "").replace(".", "");
        imageName += ".jpg";
        return imageName;
    }

    public static String pathToImageForLocal(String localName)
    {
        String imageName = imageNameForLocal(localName);
        String pathImage = "file:///android_asset/Localidades/" + imageName;
        return pathImage;
    }

    /**
     * The data file lives in internal storage, under the name taken from
     * R.string.radios_xml_filename.
     */
    public static String xmlPath()
    {
        return Shared.currentContext.getFilesDir().getAbsolutePath()
                + "/" + Shared.currentContext.getString(R.string.radios_xml_filename);
    }

    /**
     * Truncates to at most two characters, so "Radio" becomes "Ra"; strings of length 0 to 2 are
     * returned unchanged.
     */
    public static String getTwoFirstLetters(String text)
    {
        if(text.length() > 2)
        {
            text = text.substring(0, 2);
        }

        return text;
    }

    /**
     * The alert fires only when the music stream index is exactly 0. getStreamVolume returns an
     * integer step, so any audible level skips the alert.
     */
    public static void checkVolume()
    {
        if(Shared.currentContext == null)
        {
            return;
        }

        AudioManager am = (AudioManager) Shared.currentContext.getSystemService(Context.AUDIO_SERVICE);
        float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if(volume == 0)
        {
            showVolumeAlert();
        }
    }

    /**
     * Picks one help page for Android 13 (TIRAMISU) and later and another for older releases, then
     * opens it with ACTION_VIEW through currentActivity, which must not be null.
     */
    public static void showConfigurationWebpage()
    {
        String url;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            url = "https://support.example/android-13-bateria/";
        } else {
            url = "https://www.support.example/android-segundo-plano/";
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Shared.currentActivity.startActivity(i);
    }

    /**
     * Returns without doing anything when there is no context, when isGettingPermissionBattery is
     * set, or when there is no activity. It records kBatteryPermissionShowed before launching, so
     * the flag is stored even if the user declines. The result comes back to the current
     * activity's onActivityResult under MY_BATTERY_OPTIMIZATION_PERMISSION.
     */
    public static void requestBatteryOptimizationPermission() {
        if(Shared.currentContext == null) {
            return;
        }

        if(isGettingPermissionBattery) {
            return;
        }

        if(Shared.currentActivity == null) {
            return;
        }

        preferencesEditor().putBoolean (kBatteryPermissionShowed, true).commit();

        Intent intent = new Intent();
        String packageName = Shared.currentContext.getPackageName();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        Shared.currentActivity.startActivityForResult(intent, MY_BATTERY_OPTIMIZATION_PERMISSION);
    }

    public static final String kBatteryPermissionShowed = "battery-permission-showed";
    /**
     * Request code for startActivityForResult; the activity's result handler must compare against
     * this same constant.
     */
    public static final int MY_BATTERY_OPTIMIZATION_PERMISSION = 1010;

    /**
     * Marks the prompt as shown, then asks the user to allow background playback. The positive
     * button goes on to the system exemption request, and the negative button only closes the
     * dialog.
     */
    public static void showAlertRestricted() {
        if(Shared.currentActivity == null) {
            return;
        }

        preferencesEditor().putBoolean (kBatteryPermissionShowed, true).commit();

        AlertDialog alertDialog = new AlertDialog.Builder(Shared.currentActivity)
                .setTitle("Radio en segundo plano")
                .setMessage("Para usar la radio en segundo plano sin cortes, necesitamos tu permiso. Por favor, pulsa ACEPTAR ahora y luego PERMITIR en la siguiente pantalla.\n\n" +
                        "Puedes cambiar tu decisión en cualquier momento. Gracias.")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Shared.requestBatteryOptimizationPermission();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Shows the same dialog as showAlertRestricted.
     */
    public static void showAlertOptimizedBattery(boolean isActivity) {
        showAlertRestricted();
    }

    /**
     * Returns true while the app is subject to battery optimization. A missing PowerManager is
     * also treated as optimized.
     */
    public static boolean isOptimizedBattery() {
        PowerManager powerManager = (PowerManager) currentContext.getSystemService(Context.POWER_SERVICE);

        if(powerManager == null) {
            return true;
        }

        return !powerManager.isIgnoringBatteryOptimizations(currentContext.getPackageName());
    }

    /**
     * ActivityManager.isBackgroundRestricted exists only from Android 11 (R); earlier releases
     * always report false here.
     */
    public static boolean isBackgroundRestricted() {
        ActivityManager activityManager = (ActivityManager) currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRestricted = false;

        if(activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isRestricted = activityManager.isBackgroundRestricted();
        }

        return isRestricted;
    }

    /**
     * Restriction is checked before optimization, so a device that is both restricted and
     * optimized gets "(C)". An unrestricted but optimized device gets "(B)", and only one that is
     * neither gets "(A)".
     */
    public static String getBatteryMode() {
        String optimized = "";
        boolean isOptimized = Shared.isOptimizedBattery();
        boolean isRestricted = Shared.isBackgroundRestricted();

        if(isRestricted) {
            optimized = "(C)";
        }
        else if(isOptimized) {
            optimized = "(B)";
        }
        else {
            optimized = "(A)";
        }

        return optimized;
    }

    /**
     * True only when the app is exempt from battery optimization, the inverse of
     * isOptimizedBattery.
     */
    public static boolean grantedBatteryOptimization() {
        return !isOptimizedBattery();
    }

    /**
     * Skips the dialog when the user has already chosen not to be asked again, or when there is no
     * activity to host it. The left button's callback does nothing; the right button stores false
     * under kVolumeCanShowAlert, so later checkVolume calls stay silent. The null pair passed to
     * setButtons leaves only two buttons.
     */
    private static void showVolumeAlert()
    {
        if (!Shared.preferences().getBoolean(Shared.kVolumeCanShowAlert, true))
        {
            return;
        }

        if (Shared.currentActivity != null)
        {
            MessageDialog alert = new MessageDialog(Shared.currentActivity,
                    Shared.currentContext.getString(R.string.alert_volume_title),
                    Shared.currentContext.getString(R.string.alert_volume_text));

            String left = Shared.currentContext.getString(R.string.alert_volume_left);

            DialogCallback leftAlert = new DialogCallback()   {
                @Override
                public void onClick() {}
            };

            String right = Shared.currentContext.getString(R.string.alert_volume_right);

            DialogCallback rightAlert = new DialogCallback() {
                @Override
                public void onClick() {
                    SharedPreferences.Editor editor = preferencesEditor();
                    editor.putBoolean(Shared.kVolumeCanShowAlert, false);
                    editor.commit();
                }
            };

            alert.setButtons(left, leftAlert, right, rightAlert, null, null);
        }
    }

    /**
     * Stores the dismissal under VolumeViewHolder.optimizedWarningKey and then broadcasts
     * "resume-app" and "show-volume". These literal actions are not among the constants above, so
     * receivers must use the exact same strings. removeUserPreferences deletes the key, which lets
     * the warning return after a reset.
     */
    public static void closeOptimizedWarning() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(VolumeViewHolder.optimizedWarningKey, true);
        editor.commit();

        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("resume-app"));
        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("show-volume"));
    }

    /**
     * Same sequence as closeOptimizedWarning, but for VolumeViewHolder.restrictedWarningKey, which
     * removeUserPreferences also deletes.
     */
    public static void closeRestrictedWarning() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(VolumeViewHolder.restrictedWarningKey, true);
        editor.commit();

        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("resume-app"));
        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("show-volume"));
    }

    /**
     * Counts of 0, 1 and 2 allow the screen; after the third incrementCountPremiumClosed call it
     * returns false.
     */
    public static boolean canShowFirstScreenPremium()
    {
        return Shared.preferences().getInt(Shared.kCountPremiumClosed, 0) < 3;
    }

    /**
     * Divides by densityDpi/160. For example, at 480 dpi the factor is 3, so 144 px gives 48 dp.
     */
    public static float convertPixelsToDp(float px)
    {
        Resources resources = currentContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: at 480 dpi, 48 dp gives 144 px.
     */
    public static float convertDpToPixel(float dp)
    {
        Resources resources = currentContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Reads the height in pixels from the default display of the given context and returns it as a
     * float.
     */
    public static float getScreenHeight(Context context)
    {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Formats the result as versionName followed by versionCode in parentheses, for example "2.1
     * (45)". Returns an empty string when the package is not found; currentActivity must be set.
     */
    public static String getVersion() {
        try {
            PackageInfo pInfo = Shared.currentActivity.getPackageManager().getPackageInfo(Shared.currentActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            return version + " (" + versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Removes international choices and optional features. An international start screen is
     * cleared, a start-up station is cleared if it is international, and international favorites
     * are toggled off. It then turns off cut protection and ID3 display, removes the night theme,
     * commits, and reloads the local XML.
     */
    public static void deleteAllFromPremium()
    {
        SharedPreferences.Editor editor = preferencesEditor();
        SharedPreferences preferences = Shared.preferences();

        // With no stored value the default is NATIONAL, so nothing is removed.
        int categoryId = Shared.preferences().getInt(Shared.preferencesInitialScreen, RadioCategory.NATIONAL.getCode());
        RadioCategory category = RadioCategory.fromCode(categoryId);

        if(category == RadioCategory.INTERNATIONAL)
        {
            editor.remove(Shared.preferencesInitialScreen);
        }

        // With no stored value the default is StartOption.NONE, which leaves radioId null and
        // skips the station check.
        int radioTypeId = preferences.getInt(Shared.preferencesInitialRadioType, RadioStartAdapter.StartOption.NONE.getValue());
        RadioStartAdapter.StartOption startOption = RadioStartAdapter.StartOption.fromValue(radioTypeId);
        String radioId = null;

        if(startOption == RadioStartAdapter.StartOption.RADIO)
        {
            radioId = preferences.getString(Shared.preferencesInitialRadioId, null);
        }

        if(radioId != null)
        {
            StationLogo radio = RadioManager.getInstance().getRadioWithId(radioId);

            if(RadioManager.getInstance().internationals.contains(radio))
            {
                editor.remove(Shared.preferencesInitialRadioType);
                editor.remove(Shared.preferencesInitialRadioId);
            }
        }

        if(RadioManager.getInstance() != null && RadioManager.getInstance().favorites != null)
        {
            // Iterating from the end keeps the remaining indexes valid if toggleFavorite removes
            // the entry from this same list.
            for(int index = RadioManager.getInstance().favorites.size() - 1; index >= 0; --index)
            {
                StationLogo favorite = RadioManager.getInstance().favorites.get(index);

                if(RadioManager.getInstance().internationals.contains(favorite))
                {
                    RadioManager.getInstance().toggleFavorite(favorite);
                }
            }
        }

        PlaybackBufferSettings.getInstance().setCutProtectionEnabled(false);
        RadioPlayer.getActiveInstance().setShowId3Enabled(false);

        editor.remove("night-theme");

        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent(kChangedTheme));
        editor.commit();

        RadioManager.getInstance().loadLocalXML();
    }

    /**
     * Each manager resets its own setting: app settings, sleep-timer defaults, cut protection off,
     * live pause mode, flat equalizer bands and list display. No broadcast is sent here.
     */
    public static void deletePayOptionsFromPremium()
    {
        AppSettings.getInstance().resetSettings();
        SleepTimer.getInstance().resetDefaults();
        PlaybackBufferSettings.getInstance().setCutProtectionEnabled(false);
        PauseSettings.getInstance().setPauseType(PauseSettings.PauseType.LIVE);
        EqualizerManager.getInstance().resetBands();
        DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.LIST);
    }

    /**
     * Reads a JSON array string, defaulting to "[]", and returns its raw elements in stored order;
     * these may be JSONObject, String or number values. If the stored text does not parse, the
     * JSONArray constructor throws before anything is added, so the error is logged and an empty
     * list is returned.
     */
    public static Collection loadOrderedCollection(String preferenceKey)
    {
        ArrayList collection = new ArrayList();
        SharedPreferences preferences = Shared.preferences();

        try {
            String jsonOrderedCollection = preferences.getString(preferenceKey, "[]");
            JSONArray jsonArray = new JSONArray(jsonOrderedCollection);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                Object regular = jsonArray.get(i);
                collection.add(regular);
            }
        } catch (Exception e) {
            Log.d("FREQUENT", e.getLocalizedMessage());
        }

        return collection;
    }

    /**
     * Converts each FavoriteReg with toJSON and stores the results through saveOrderedCollection
     * under the given key. loadOrderedCollection later returns those JSON elements as they are.
     */
    public static void saveFavoriteFrequentCollection(Collection<RadioManager.FavoriteReg> collection, String preferenceKey)
    {
        ArrayList jsonCollection = new ArrayList();

        for (RadioManager.FavoriteReg regular : collection)
        {
            jsonCollection.add(regular.toJSON());
        }

        Shared.saveOrderedCollection(jsonCollection, preferenceKey);
    }

    /**
     * Wraps the elements in a JSONArray, stores its text form under the key and commits
     * synchronously. On failure the error is logged and the old value is kept.
     */
    public static void saveOrderedCollection(Collection collection, String preferenceKey)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(collection);
            SharedPreferences.Editor preferencesEditor = Shared.preferencesEditor();
            preferencesEditor.putString(preferenceKey, jsonArray.toString());
            preferencesEditor.commit();
        }
        catch (Exception e)
        {
            Log.d("FREQUENT", e.getLocalizedMessage());
        }
    }

    /**
     * Computes the physical diagonal in inches from pixel counts and the x and y dpi. For example,
     * 1080x1920 at 440 dpi gives about 2.45 by 4.36 inches, a diagonal of about 5.0, so it returns
     * false; 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4, so it returns true.
     */
    public static boolean isTablet()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        Shared.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        if (diagonalInches >= 6.5)
            return true;
        else
            return false;
    }

    /**
     * Takes a color resource id, drops the alpha byte and formats six lowercase hex digits. For
     * example, opaque red 0xFFFF0000 gives "#ff0000", and %06x keeps leading zeros.
     */
    public static String hexFromColor(int androidColor)
    {
        int color = androidx.core.content.ContextCompat.getColor(Shared.currentContext, androidColor);
        String hex = String.format("#%06x", color & 0xffffff);
        return hex;
    }

    /**
     * While this is true, requestBatteryOptimizationPermission returns without opening the
     * settings screen.
     */
    public static boolean isGettingPermissionBattery = false;

    /**
     * Reads the stored count, which defaults to 0, and writes it back plus one; the first call
     * stores 1.
     */
    public static void incrementCountPremiumClosed()
    {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        int count = Shared.preferences().getInt(Shared.kCountPremiumClosed, 0);
        editor.putInt(Shared.kCountPremiumClosed, count + 1);
        editor.commit();
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * those marks, so "é" becomes "e" and "ñ" becomes "n". Letters that have no decomposition,
     * such as "ø", are kept unchanged.
     */
    public static String removeDiacriticalMarks(String string)
    {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
