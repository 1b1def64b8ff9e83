/*
 * Describes one settings row by an integer ID. The row supplies a Spanish title, a preference key,
 * a display value and a raw stored value. Both values are read from the AppSettings singleton on
 * each call; ID 24 reads DisplayOptionManager.currentOption instead. getValue turns codes into
 * labels through the option classes (font name, theme name, sort name), while getStoredValue
 * returns the underlying codes or objects. Callers get Object and must check its type for each ID.
 */
package app.preferences;

import com.jaldafen.radiofm.DisplayOptionManager;
import com.jaldafen.radiofm.AppSettings;

/**
 * The value is an item ID shared by getTitle, getKey, getValue and getStoredValue. Adding or
 * renumbering an item means updating all four switches together. ID 15 appears in none of them.
 */
public class PreferenceItem {

    /**
     * The item ID chosen in every switch. It is public and mutable, so reassigning it changes what
     * all four getters return.
     */
    public int value;

    public PreferenceItem(int value) {
        this.value = value;
    }

    /**
     * ID 2 has no case here and returns null, although getKey gives it "styles_font_size" and both
     * value getters handle it.
     */
    public String getTitle() {
        switch (value) {
            case 0:
                return "Tipografía";
            case 1:
                return "Texto en negrita";
            case 3:
                return "Restaurar ajustes por defecto";
            case 4:
                return "Modo Oscuro";
            case 5:
                return "Tema";
            case 6:
                return "Mostrar logos en Modo Claro";
            case 7:
                return "Mostrar logos en Modo Oscuro";
            case 8:
                return "Orden de emisoras";
            case 9:
                return "Emisora activa en negrita";
            case 10:
                return "Sincronizar con Android";
            case 11:
                return "Anuncios ajenos a la app";
            case 12:
                return "Emisoras inestables";
            case 13:
                return "Emisoras temporales";
            case 14:
                return "Ocultar barra de volumen";
            case 16:
                return "Temporizador automático";
            case 17:
                return "Chromecast";
            case 18:
                return "Ajustes visualización";
            case 19:
                return "Protección anti-cortes";
            case 20:
                return "Modo Baja Visión";
            case 21:
                return "Orden de favoritas";
            case 22:
                return "Ocultar Recientes y Frecuentes";
            case 23:
                return "Ecualizador";
            case 24:
                return "Modo de visualización";
        }
        return null;
    }

    /**
     * Null comes back for ID 3, for ID 24 and for any unlisted ID, so a null key does not on its
     * own mean that the ID is unknown.
     */
    public String getKey() {
        switch (value) {
            case 0:
                return "styles_font";
            case 1:
                return "styles_bold";
            case 2:
                return "styles_font_size";
            case 3:
                return null;
            case 4:
                return "styles_dark_mode";
            case 5:
                return "styles_theme";
            case 6:
                return "styles_show_logos_light";
            case 7:
                return "styles_show_logos_dark_new";
            case 8:
                return "styles_sort_option";
            case 9:
                return "styles_current_bold_new";
            case 10:
                return "styles_dark_mode_sync";
            case 11:
                return "hide_warning_ads";
            case 12:
                return "hide_warning_problem";
            case 13:
                return "hide_warning_temp";
            case 14:
                return "hide_volume";
            case 16:
                return "hide_timer";
            case 17:
                return "hide_chromecast";
            case 18:
                return "hide_advanced_settings";
            case 19:
                return "hide_anticut";
            case 20:
                return "mode_bad_vision";
            case 21:
                return "styles_sort_favorites_options";
            case 22:
                return "hide_last_frequents";
            case 23:
                return "hide_equalizer";
            case 24:
                return null;
        }
        return null;
    }

    /**
     * The result type varies by ID. IDs 0, 5, 8 and 21 give label Strings and ID 24 gives the
     * name() of the current display option; the other IDs return the AppSettings getter results
     * directly, boxed where they are primitive.
     */
    public Object getValue() {
        switch (value) {
            case 0:
                return AppSettings.getInstance().getFontChoice().getFontName();
            case 1:
                return AppSettings.getInstance().isBoldText();
            case 2:
                // The display value for ID 2 comes from getCurrentTextSize, but getStoredValue
                // uses getTextSize, so the two getters read the text size differently.
                return AppSettings.getInstance().getCurrentTextSize();
            case 3:
                return null;
            case 4:
                // ID 4 calls the static AppSettings.isNightTheme instead of the instance.
                // getStoredValue returns null for this ID, so dark mode has a display value but no
                // stored value.
                return AppSettings.isNightTheme();
            case 5:
                return AppSettings.getInstance().getDarkTheme().getThemeName();
            case 6:
                return AppSettings.getInstance().isShowLogosLight();
            case 7:
                return AppSettings.getInstance().isShowLogosDark();
            case 8:
                // Passing false picks the non-favorites label for sort code 0; ID 21 passes true,
                // so the same code reads "Personalizado" there.
                return AppSettings.getInstance().getStationSortOrder().getSortName(false);
            case 9:
                return AppSettings.getInstance().isBoldCurrentStation();
            case 10:
                return AppSettings.getInstance().isDarkModeSync();
            case 11:
                return AppSettings.getInstance().isHideWarningAds();
            case 12:
                return AppSettings.getInstance().isHideWarningProblem();
            case 13:
                return AppSettings.getInstance().isHideWarningTemp();
            case 14:
                return AppSettings.getInstance().isHideVolume();
            case 16:
                return AppSettings.getInstance().isHideTimer();
            case 17:
                return AppSettings.getInstance().isHideChromecast();
            case 18:
                return AppSettings.getInstance().isHideAdvancedSettings();
            case 19:
                return AppSettings.getInstance().isHideAnticut();
            case 20:
                return AppSettings.getInstance().isBadVisionMode();
            case 21:
                return AppSettings.getInstance().getFavoritesSortOrder().getSortName(true);
            case 22:
                return AppSettings.getInstance().isHideLastFrequents();
            case 23:
                return AppSettings.getInstance().isHideEqualizer();
            case 24:
                return DisplayOptionManager.currentOption.name();
        }
        return null;
    }

    /**
     * Mirrors getValue but returns raw values: the integer codes of the font, theme and sort
     * options instead of their names, and the option object itself for ID 24.
     */
    public Object getStoredValue() {
        switch (value) {
            case 0:
                return AppSettings.getInstance().getFontChoice().value;
            case 1:
                return AppSettings.getInstance().isBoldText();
            case 2:
                // Uses getTextSize, unlike the getCurrentTextSize call in getValue.
                return AppSettings.getInstance().getTextSize();
            case 3:
                return null;
            case 4:
                // Null for ID 4, even though getValue returns a value for it.
                return null;
            case 5:
                return AppSettings.getInstance().getDarkTheme().value;
            case 6:
                return AppSettings.getInstance().isShowLogosLight();
            case 7:
                return AppSettings.getInstance().isShowLogosDark();
            case 8:
                return AppSettings.getInstance().getStationSortOrder().value;
            case 9:
                return AppSettings.getInstance().isBoldCurrentStation();
            case 10:
                return AppSettings.getInstance().isDarkModeSync();
            case 11:
                return AppSettings.getInstance().isHideWarningAds();
            case 12:
                return AppSettings.getInstance().isHideWarningProblem();
            case 13:
                return AppSettings.getInstance().isHideWarningTemp();
            case 14:
                return AppSettings.getInstance().isHideVolume();
            case 16:
                return AppSettings.getInstance().isHideTimer();
            case 17:
                return AppSettings.getInstance().isHideChromecast();
            case 18:
                return AppSettings.getInstance().isHideAdvancedSettings();
            case 19:
                return AppSettings.getInstance().isHideAnticut();
            case 20:
                return AppSettings.getInstance().isBadVisionMode();
            case 21:
                return AppSettings.getInstance().getFavoritesSortOrder().value;
            case 22:
                return AppSettings.getInstance().isHideLastFrequents();
            case 23:
                return AppSettings.getInstance().isHideEqualizer();
            case 24:
                // Returns the current option object itself, while getValue returns its name().
                return DisplayOptionManager.currentOption;
        }
        return null;
    }
}
