/*
 * Holds the app-wide display option in a static field, saves it in shared preferences and
 * announces each change with a local "display_option_changed" broadcast. setDisplayOption lets
 * non-premium users choose only LIST; any other choice goes to offerPremiumOption, which offers a
 * one-minute preview or the premium screen. A preview changes the option without saving it and
 * starts a single 60-second timer. endPreview then cancels the timer, forces LIST and asks for the
 * premium screen.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

import callbacks.DialogCallback;
import dialogs.MessageDialog;

public abstract class DisplayOptionManager {
    /**
     * Read from preferences when the class is first used, so Shared must already provide
     * preferences at that point.
     */
    public static DisplayOption currentOption = loadSavedOption();
    /**
     * Non-null while a preview runs; offerPremiumOption and endPreview use it as the preview flag.
     */
    static Timer previewTimer = null;

    static void openPremiumScreen() {
        sendPremiumRequest();
    }

    public static void startPreview(DisplayOption option) {
        // Only the first call in a preview creates the timer, so switching options during a
        // preview keeps the original 60-second deadline.
        if (previewTimer == null) {
            previewTimer = new Timer();
            // Fire the event to end the preview (60 seconds from now)
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
                    endPreview();
                }
            }, 60000);
        }

        // Not saved here, so after a restart the option reloads as the last saved choice.
        currentOption = option;
        // Changing the current option affects immediately to all application
        broadcastOptionChanged();
    }

    public static void setDisplayOption(DisplayOption option) {
        if (currentOption == option) {
            return;
        }

        // Non-premium users may set LIST directly; any other option goes to the offer dialog, or
        // straight into the running preview.
        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM && option != DisplayOption.LIST) {
            offerPremiumOption(option);
            return;
        }

        // Set the current option.
        currentOption = option;
        saveOption();
        // Changing the current option affects immediately to all application
        broadcastOptionChanged();

        // GRID gets a one-time hint about favorites; showFavoriteHint does its own premium and
        // already-shown checks.
        if (option == DisplayOption.GRID) {
            showFavoriteHint();
        }
    }

    public static void endPreview() {
        if (previewTimer != null) {
            previewTimer.cancel();
            previewTimer = null;
            // The timer is already cleared, and LIST skips the premium check, so this saves and
            // broadcasts LIST unless it is already current.
            setDisplayOption(DisplayOption.LIST); // Force to show the list
            sendPremiumRequest();
        }
    }

    public static void offerPremiumOption(final DisplayOption option) {
        if (previewTimer != null) { // Previous preview hasn't ended yet. Continue this preview.
            startPreview(option);
            return;
        }
        // Show the premium offering dialog
        new MessageDialog(Shared.currentActivity, "Modos de visualización", "La visualización en cuadrícula y lista expandida está disponible solo para usuarios PREMIUM. Sin embargo, puedes activar una vista previa de un minuto para probarla en toda la app sin coste alguno.\n\nAl finalizar la prueba, tendrás la opción de pasarte a PREMIUM o continuar usando la versión gratuita.")
                .setButtons("Vista previa gratuita", new DialogCallback() {
                    @Override
                    public void onClick() {
                        startPreview(option);
                    }
                }, "Activar PREMIUM", new DialogCallback() {
                    @Override
                    public void onClick() {
                        openPremiumScreen();
                    }
                }, "Cancelar", new DialogCallback() {
                    // The cancel button does nothing, leaving the current option as it was.
                    @Override
                    public void onClick() {

                    }
                });
    }

    public static DisplayOption loadSavedOption() {
        // With nothing saved the read gives 0, which fromValue maps to LIST.
        int rawValue = Shared.preferences().getInt("current_display_option", 0);
        return DisplayOption.fromValue(rawValue);
    }

    public static void broadcastOptionChanged() {
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent("display_option_changed"));
    }
    public static void saveOption() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        // Stored as the enum's own int value, so fromValue must stay in step with the values
        // passed to the constructors.
        editor.putInt("current_display_option", currentOption.getValue());
        editor.commit();
    }

    public static void showFavoriteHint() {
        if (Shared.currentActivity == null) {
            return;
        }

        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
            return; // Don't show hint if user isn't premium
        }

        // Only for premium users. Show the hint for the first time (first activation)
        boolean hintAlreadyShown = Shared.preferences().getBoolean("FavoriteOnGridAlertShowed", false);

        // The flag is written right after the dialog is created, whatever button is pressed, so
        // later GRID activations skip the hint.
        if (hintAlreadyShown) {
            return;
        }

        new MessageDialog(Shared.currentActivity, "Añadir a favoritas", "Para añadir o quitar una emisora de tus favoritas en el modo cuadrícula, mantén presionada la emisora durante 3 segundos.")
                .setButtons("Cerrar", new DialogCallback() {
                    @Override
                    public void onClick() {}
                }, null, null, null, null);
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean("FavoriteOnGridAlertShowed", true);
        editor.commit();
    }

    private static void sendPremiumRequest() {
        if (Shared.currentActivity == null) {
            return;
        }

        // The extra marks the request as coming from display options for the receiver of
        // Shared.kShowPremium.
        Intent intent = new Intent(Shared.kShowPremium);
        intent.putExtra("from-display-options", true);
        LocalBroadcastManager.getInstance(Shared.currentActivity).sendBroadcast(intent);
    }

    public enum DisplayOption {
        LIST(0), LIST_XL(1), GRID(2);

        private final int value;

        DisplayOption(int value) {
            this.value = value;
        }

        public static DisplayOption fromValue(int rawValue) {
            switch (rawValue) {
                case 0:
                    return LIST;
                case 1:
                    return LIST_XL;
                case 2:
                    return GRID;
            }

            // Unknown stored values fall back to LIST.
            return LIST;
        }

        public Integer getItemHeight() {
            // Height in dp: 44 for LIST, 100 for LIST_XL and GRID; the station list adapter
            // converts it to pixels for its row height.
            return (this == LIST) ? 44 : 100;
        }
        public Float getIconSize() {
            return (this == LIST) ? 35.0f : 60.0f;
        }

        public Float getPadding() {
            return (this == LIST_XL) ? 40.0f : 30.0f;
        }

        public Float getSpacing() {
            return (this == LIST) ? 0.0f : 3.0f;
        }

        /**
         * Added to the text size of the row titles: the expanded list shows larger names.
         */
        public Float getTextSizeOffset() {
            return (this == LIST_XL) ? 2.0f : 0.0f;
        }

        public String getLabel() {
            if (this == LIST) {
                return "Lista";
            }

            if (this == LIST_XL) {
                return "Lista XL";
            }

            return "Cuadrícula";
        }

        public int getValue() {
            return value;
        }
    }
}
