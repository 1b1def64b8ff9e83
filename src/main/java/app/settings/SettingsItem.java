/*
 * Describes each entry of the settings screen. SettingsOption enumerates the entries and supplies,
 * per constant, a title, an icon resource id, a color and an optional summary. SettingsItem wraps
 * one option and exposes those four values. Titles and summaries are built on every call, mostly
 * from fixed text but partly from string resources and from live state: preferences, purchase
 * state, sleep timer, buffer settings, the active player and the equalizer. A summary therefore
 * reflects the state at the moment it is asked for, and the cases that read resources need
 * Shared.currentContext to be set.
 */
package app.settings;

import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.StationLogo;
import com.jaldafen.radiofm.SleepTimer;
import radio.equalizer.EqualizerManager;

public class SettingsItem{

    /**
     * The declaration order defines values() and ordinal(), so any code that stores or compares
     * ordinals depends on it.
     */
    public enum SettingsOption {
        LOCAL_FAVORITE,
        INITIAL_SCREEN,
        INITIAL_STATION,
        PREMIUM_VERSION,
        NIGHT_MODE,
        ABOUT,
        HELP,
        PRIVACY,
        RATE,
        DELETE_DATA,
        HAVE_A_PROBLEM,
        DONT_FOUND_STATION,
        RELOAD_XML,
        DONT_HEAR_RADIO,
        AUDIO_ADS,
        CONTACT,

        AUDIO_CUTS,
        BACKGROUND_CUTS,
        STYLES_OPTIONS,
        TIMER_OPTIONS,
        BUFFER_OPTIONS,
        CHROMECAST,
        RADIO_LOST,
        SHARE,
        FULLSCREEN_ADS,
        ANDROID_AUTO,
        CONSENT,
        INITIAL_FAVORITE_SCREEN,
        HAVE_A_SUGESTION,
        STATIONSNOTWORKING,
        STATIONNOTWORKING,
        SCREEN_OFF,
        MANAGESUBSCRIPTION,
        VOLUME,
        FAVORITES_MANAGER,
        ID3INFO,
        PAUSE_OPTIONS,
        WATCH,
        OPTIMIZED_BATERY,
        CUSTOM_RADIOS,
        TIPS,
        NOTIFICATION_PERMISSION,
        BUFFER_TEST,
        EQUALIZER;

        /**
         * Every constant has a case, so the null after the switch is only reached by a constant
         * added without one. Java still requires a return there because a switch statement does
         * not cover all paths by itself.
         */
        @Override
        public String toString()
        {
            switch (this)
            {
                // A few titles come from string resources through Shared.currentContext; the rest
                // are fixed text returned as is.
                case LOCAL_FAVORITE:
                    return Shared.currentContext.getString(R.string.action_local) ;
                case INITIAL_FAVORITE_SCREEN:
                    return "Pantalla de inicio en Favoritas";
                case INITIAL_SCREEN:
                    return "Pantalla de inicio";
                case INITIAL_STATION:
                    return "Emisora al iniciar";
                case PREMIUM_VERSION:
                    // The app name resource with a suffix appended, upper-cased with the default
                    // locale.
                    return (Shared.currentContext.getString(R.string.app_name) + " PREMIUM").toUpperCase();
                case NIGHT_MODE:
                    return "Modo Oscuro";
                case ABOUT:
                    return "Acerca de";

                case HELP:
                    return "Cómo utilizar la aplicación";
                case PRIVACY:
                    return "Política de privacidad";
                case RATE:
                    return Shared.currentContext.getString(R.string.action_rate) + "";
                case DELETE_DATA:
                    return "Borrar datos de usuario";

                case HAVE_A_PROBLEM:
                    return "Problemas o fallos";

                case DONT_FOUND_STATION:
                    return "Añadir una emisora";
                case RELOAD_XML:
                    return "Actualizar lista de emisoras";
                case DONT_HEAR_RADIO:
                    return "No se escucha ninguna emisora";
                case RADIO_LOST:
                    return "Ha desaparecido una emisora";
                case FULLSCREEN_ADS:
                    return "Hay muchos anuncios a pantalla completa";
                case AUDIO_ADS:
                    return "Anuncios de audio molestos";

                case CONTACT:
                    return "Contacto";
                case HAVE_A_SUGESTION:
                    return "Sugerencias de mejora";
                case AUDIO_CUTS:
                    return "Cortes al escuchar la radio";
                case STYLES_OPTIONS:
                    return "Apariencia";
                case TIMER_OPTIONS:
                    return "Temporizador";
                case BUFFER_OPTIONS:
                    return "Protección anti-cortes";

                case BACKGROUND_CUTS:
                    return "Cortes en segundo plano";
                case CHROMECAST:
                    return "Soporte para dispositivos Chromecast";
                case SHARE:
                    // Built from the app name resource, so it follows whatever value that resource
                    // resolves to.
                    return "Compartir " + Shared.currentContext.getString(R.string.app_name);
                case ANDROID_AUTO:
                    return "Android Auto";
                case CONSENT:
                    return "Consent. de anuncios personalizados";
                case STATIONSNOTWORKING:
                    return "No funciona ninguna emisora";
                case STATIONNOTWORKING:
                    return "No funciona una emisora";
                case SCREEN_OFF:
                    return "Cortes al apagarse la pantalla";
                case MANAGESUBSCRIPTION:
                    return "Gestionar versión Premium";
                case VOLUME:
                    return "";

                case FAVORITES_MANAGER:
                    return "Importar / Exportar Favoritas";

                case ID3INFO:
                    return "Información ID3 de la emisora";

                case PAUSE_OPTIONS:
                    return "Comportamiento tras quitar la pausa";

                case WATCH:
                    return "App para Wear OS";

                case OPTIMIZED_BATERY:
                    return "Ajustes de Android inadecuados";

                case CUSTOM_RADIOS:
                    return "Mis emisoras";

                case TIPS:
                    return "Dar propina";

                case NOTIFICATION_PERMISSION:
                    return "Activar reproductor en notificaciones";

                case BUFFER_TEST:
                    return "Pruebas Buffer";

                case EQUALIZER:
                    return "Ecualizador";
            }

            return null;
        }

        /**
         * Maps each constant to a drawable resource id. Only ids are returned here; no drawable is
         * loaded.
         */
        public int getIconRes() {
            switch (this)
            {
                case LOCAL_FAVORITE:
                    return R.drawable.ic_favorite_black_24dp;
                case INITIAL_SCREEN:
                    return R.drawable.ic_home_black_24dp;
                case INITIAL_STATION:
                    return R.drawable.ic_play_arrow_black_24dp;
                case ABOUT:
                    return R.drawable.ic_android_black_24dp;

                case PRIVACY:
                    return R.drawable.ic_pan_tool_black_24dp;

                case RATE:
                    return R.drawable.ic_stars_black_24dp;
                case DELETE_DATA:
                    return R.drawable.ic_delete_black_24dp;

                case HAVE_A_PROBLEM:
                    return R.drawable.ic_help_black_24dp;

                case DONT_FOUND_STATION:
                    return R.drawable.ic_stations_black_24dp;
                case RELOAD_XML:
                    return R.drawable.ic_cloud_download_black_24dp;
                case AUDIO_ADS:
                    return R.drawable.ic_audio_ads;
                case CONTACT:
                    return R.drawable.ic_email_black_24dp;
                case AUDIO_CUTS:
                    return R.drawable.ic_warning_black_24dp;
                case STYLES_OPTIONS:
                    return R.drawable.ic_style_black_24dp;
                case TIMER_OPTIONS:
                    return R.drawable.ic_timer_black_24dp;

                case BUFFER_OPTIONS:
                    return R.drawable.ic_perm_media_black_24dp;


                case BACKGROUND_CUTS:
                    return R.drawable.ic_arrow_forward_black_24dp;

                case CHROMECAST:
                    return R.drawable.ic_cast_black_24dp;
                case SHARE:
                    return R.drawable.ic_share_black_24dp;
                case ANDROID_AUTO:
                    return R.drawable.ic_directions_car_black_24dp;

                case CONSENT:
                    return R.drawable.ic_consent;
                case INITIAL_FAVORITE_SCREEN:
                    return R.drawable.ic_favorites_start_screen;
                case HAVE_A_SUGESTION:
                    return R.drawable.ic_suggestion;
                case STATIONSNOTWORKING:
                    return R.drawable.ic_stations_not_working;
                case STATIONNOTWORKING:
                    return R.drawable.ic_radio_black_24dp;
                case SCREEN_OFF:
                    return R.drawable.ic_brightness_4_black_24dp;
                case MANAGESUBSCRIPTION:
                    return R.drawable.ic_settings_black_24dp;

                case FAVORITES_MANAGER:
                    return R.drawable.ic_queue_music_black_24dp;

                case ID3INFO:
                    return R.drawable.ic_info_outline_24dp;

                case PAUSE_OPTIONS:
                    return R.drawable.ic_pause_circle_outline_black_24dp;
                case WATCH:
                    return R.drawable.ic_watch_black_24dp;

                case OPTIMIZED_BATERY:
                    return R.drawable.ic_battery_full;

                case CUSTOM_RADIOS:
                    return R.drawable.ic_local_radio_black_24dp;

                case TIPS:
                    return R.drawable.ic_money_black_24dp;

                case NOTIFICATION_PERMISSION:
                    return R.drawable.ic_notifications_black_24dp;

                // Shares its drawable with BUFFER_OPTIONS.
                case BUFFER_TEST:
                    return R.drawable.ic_perm_media_black_24dp;

                case EQUALIZER:
                    return R.drawable.ic_equalizer_black_24dp;
            }

            // Seven constants have no case and get this generic drawable: PREMIUM_VERSION,
            // NIGHT_MODE, HELP, DONT_HEAR_RADIO, RADIO_LOST, FULLSCREEN_ADS and VOLUME.
            return R.drawable.ic_settings_option;
        }

        /**
         * Each call parses a hex string with Color.parseColor into an ARGB int. Nothing is cached,
         * so the string is parsed again every time.
         */
        public int getColor() {
            switch (this)
            {
                case LOCAL_FAVORITE:
                    return Color.parseColor("#1C99F5");
                case INITIAL_SCREEN:
                    return Color.parseColor("#E07D24");
                case INITIAL_STATION:
                    return Color.parseColor("#8C3DB0");
                case PREMIUM_VERSION:
                    return Color.parseColor("#FFCC00");
                case ABOUT:
                    return Color.parseColor("#4599DB");

                case PRIVACY:
                    return Color.parseColor("#E8BD0D");

                case RATE:
                    return Color.parseColor("#FF0066");
                case DELETE_DATA:
                    return Color.parseColor("#E31717");

                case HAVE_A_PROBLEM:
                    return Color.parseColor("#E8BD0D");

                case DONT_FOUND_STATION:
                    return Color.parseColor("#4DD638");
                case RELOAD_XML:
                    return Color.parseColor("#4DD638");
                case AUDIO_ADS:
                    return Color.parseColor("#8C3DB0");
                case CONTACT:
                    return Color.parseColor("#24C4ED");
                case AUDIO_CUTS:
                    return Color.parseColor("#E31717");
                case STYLES_OPTIONS:
                    return Color.parseColor("#24C4ED");
                case TIMER_OPTIONS:
                    return Color.parseColor("#E07D24");
                case BUFFER_OPTIONS:
                    return Color.parseColor("#8C3DB0");


                case BACKGROUND_CUTS:
                    return Color.parseColor("#E07D24");

                case CHROMECAST:
                    return Color.parseColor("#E8BD0D");

                case SHARE:
                    return Color.parseColor("#24C4ED");

                case ANDROID_AUTO:
                    return Color.parseColor("#4DD638");

                case CONSENT:
                    return Color.parseColor("#E8BD0D");
                case INITIAL_FAVORITE_SCREEN:
                    return Color.parseColor("#E07D24");
                case HAVE_A_SUGESTION:
                    return Color.parseColor("#E8BD0D");
                case STATIONSNOTWORKING:
                    return Color.parseColor("#E31717");
                case STATIONNOTWORKING:
                    return Color.parseColor("#E31717");
                case SCREEN_OFF:
                    return Color.parseColor("#B20D30");
                case MANAGESUBSCRIPTION:
                    return Color.parseColor("#FFCC00");

                case FAVORITES_MANAGER:
                    return Color.parseColor("#4CD639");

                case ID3INFO:
                    return Color.parseColor("#E8BC0C");

                case PAUSE_OPTIONS:
                    return Color.parseColor("#1C99F5");

                case WATCH:
                    return Color.parseColor("#E07D24");

                case OPTIMIZED_BATERY:
                    // The only color read from resources. ResourcesCompat.getColor with a null
                    // theme resolves it without theme attributes and needs Shared.currentContext.
                    return ResourcesCompat.getColor(Shared.currentContext.getResources(), R.color.red_primary, null);

                case CUSTOM_RADIOS:
                    return Color.parseColor("#8C3DB0");

                case TIPS:
                    return Color.parseColor("#8C3DB0");

                case NOTIFICATION_PERMISSION:
                    return Color.parseColor("#4CD639");

                case EQUALIZER:
                    return Color.parseColor("#4DD638");
            }

            // Fallback for the seven constants without a case: NIGHT_MODE, HELP, DONT_HEAR_RADIO,
            // RADIO_LOST, FULLSCREEN_ADS, VOLUME and BUFFER_TEST. They get the same string as
            // PREMIUM_VERSION.
            return Color.parseColor("#FFCC00");
        }



        /**
         * Returns a state-dependent line for fourteen options and null for the other thirty. Each
         * call reads the current state again.
         */
        public String getSummary(){

            switch (this)
            {
                case LOCAL_FAVORITE:
                    // Reads the saved favorite-local name. When none is stored, the none string
                    // from resources is shown instead.
                    String favName = com.jaldafen.radiofm.Shared.preferences().getString(com.jaldafen.radiofm.Shared.preferencesFavoriteLocal, null);

                    if(favName == null)
                        favName = com.jaldafen.radiofm.Shared.currentContext.getString(R.string.action_none) + "";

                    return favName;
                case INITIAL_SCREEN:

                    // Uses the same preference key and NATIONAL default as RadioAdapter's
                    // constructor, so this summary names the category that the list checks.
                    int category = com.jaldafen.radiofm.Shared.preferences().getInt(com.jaldafen.radiofm.Shared.preferencesInitialScreen, RadioManager.RadioCategory.NATIONAL.getCode());

                    return RadioManager.RadioCategory.fromCode(category).getTitle();

                case INITIAL_FAVORITE_SCREEN:
                     // The same lookup against the favorites initial-screen key, defaulting to
                     // FAVORITE's code.
                     int screen = com.jaldafen.radiofm.Shared.preferences().getInt(com.jaldafen.radiofm.Shared.preferencesFavoritesInitialScreen, RadioManager.RadioCategory.FAVORITE.getCode());
                    return RadioManager.RadioCategory.fromCode(screen).getTitle();

                case INITIAL_STATION:
                    // The stored int is turned into a StartOption, with NONE's value used when
                    // nothing is stored.
                    int startType = com.jaldafen.radiofm.Shared.preferences().getInt(com.jaldafen.radiofm.Shared.preferencesInitialRadioType, RadioStartAdapter.StartOption.NONE.getValue());

                    RadioStartAdapter.StartOption startOption = RadioStartAdapter.StartOption.fromValue(startType);

                    switch (startOption)
                    {

                        case NONE:
                            // NONE and LAST show resource strings; only RADIO depends on the
                            // station list.
                            return com.jaldafen.radiofm.Shared.currentContext.getString(R.string.action_none) + "";
                        case RADIO:
                            // The stored id is resolved against RadioManager's station list. If no
                            // station matches, the break leads to the null below and the item
                            // shows no summary.
                            String id = com.jaldafen.radiofm.Shared.preferences().getString(com.jaldafen.radiofm.Shared.preferencesInitialRadioId, null);
                            StationLogo radio = RadioManager.getInstance().getRadioWithId(id);
                            if(radio != null)
                                return radio.stationName;
                            break;
                        case LAST:
                            return com.jaldafen.radiofm.Shared.currentContext.getString(R.string.action_last) + "";
                    }

                    // Reached for a RADIO whose station was not found and for any StartOption that
                    // has no case above.
                    return  null;

                case PREMIUM_VERSION:

                    // Only the PREMIUM state gets the thank-you text; every other state, FREE
                    // included, gets the offer text.
                    if(com.jaldafen.radiofm.PurchaseManager.getInstance().getState() == com.jaldafen.radiofm.PurchaseManager.PremiumState.PREMIUM)
                        return "Activado. Gracias por tu apoyo";
                    else return "HAZTE PREMIUM POR MENOS DE 1€/MES";

                case STYLES_OPTIONS:

                    if (com.jaldafen.radiofm.AppSettings.isNightTheme())
                        return "Modo Oscuro: activado";
                    else return "Modo Oscuro: desactivado";

                case CHROMECAST:

                    return "Pulsa para activar";


                case TIMER_OPTIONS:


                    // Default settings are reported only when the sleep timer has neither a
                    // default duration nor a default time. Either one alone makes it read as
                    // custom.
                    if(!SleepTimer.getInstance().hasDefaultDuration() && !SleepTimer.getInstance().hasDefaultTime())
                        return "Ajustes por defecto";
                    else return "Ajustes personalizados";
                case BUFFER_OPTIONS:

                    // The label comes from whichever BufferType constant matches the current
                    // cut-protection flag.
                    if(com.jaldafen.radiofm.PlaybackBufferSettings.getInstance().isCutProtectionEnabled())
                        return com.jaldafen.radiofm.PlaybackBufferSettings.BufferType.NEW_ENABLED.getLabel();
                    else return com.jaldafen.radiofm.PlaybackBufferSettings.BufferType.NEW_DISABLED.getLabel();


                case OPTIMIZED_BATERY:

                    return "Pulsa aquí para solucionarlo";

                case ID3INFO:

                    // Reads the flag from the active player instance at the moment the summary is
                    // built.
                    if(com.jaldafen.radiofm.RadioPlayer.getActiveInstance().isShowId3Enabled())
                        return "Activada";
                    else return "Desactivada";

                case PAUSE_OPTIONS:

                    // The label comes from the pause type currently held by PauseSettings.
                    PauseSettings.PauseType type = PauseSettings.getInstance().pauseType;

                    return type.getLabel();

                case WATCH:
                    // The same premium test as PREMIUM_VERSION: only PREMIUM reads as active.
                    if(PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
                        return "Activada";
                    else return "Desactivada. Pulsa para activar";

                case EQUALIZER:

                    // Shows the equalizer's current preset name.
                    return EqualizerManager.getInstance().getCurrentPresetName();
            }

            // Every option without a case, such as ABOUT or RATE, ends here with no summary.
            return null;
        }
    }


    /**
     * The option whose values this item exposes. The getters read it on each call, so reassigning
     * it changes all four at once.
     */
    public SettingsOption option;

    public SettingsItem(SettingsOption option){
        this.option = option;
    }

    /**
     * Each getter delegates to the option, so values are computed fresh per call rather than
     * stored in the item.
     */
    public int getColor() {
        return option.getColor();
    }

    public int getIconRes() {
        return option.getIconRes();
    }
    public String getTitle() {
        return option.toString();
    }
    /**
     * Returns the option's summary unchanged, null included, so thirty of the options produce a
     * null subtitle.
     */
    public String getSubtitle() {

        String summary = option.getSummary();

        if(summary != null)
            return summary;

        return null;
    }

}
