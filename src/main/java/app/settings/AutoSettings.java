/*
 * Holds the Android Auto options as one shared set of setting objects, each reading and writing
 * its own key in the app's shared preferences through Shared. getInstance builds the object once
 * and keeps it, and the constructor fills settings in a fixed order that the settings screen uses
 * as row positions. Each inner setting class is non-static, so code elsewhere creates copies with
 * AutoSettings.getInstance().new ...; all copies of one class read the same key, so they agree
 * with one another. Every write goes through commit, so the value is stored before the setter
 * returns.
 */
package app.settings;

import android.content.SharedPreferences;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.StationLogo;

import java.util.ArrayList;

import org.json.JSONArray;

public class AutoSettings {
    private static AutoSettings instance;
    /**
     * Rows of the settings screen come from this list by index: 0 station, 1 cover switch, 2 menu
     * order, 3 volume, 4 initial screen. It is a raw list, so readers cast each entry to
     * AutoSetting.
     */
    public ArrayList settings;

    public AutoSettings() {
        this.settings = new ArrayList<>();
        settings.add(new InitialStationSetting());
        settings.add(new ShowCoverSetting());
        settings.add(new MenuOrderSetting());
        settings.add(new InitialVolumeSetting());
        settings.add(new InitialScreenSetting());
    }

    /**
     * Base for one row: a getValue of null means the row shows no value line, and hasSwitch false
     * means no toggle; subclasses override either to change that.
     */
    public abstract class AutoSetting {
        public abstract String getTitle();
        public String getValue() {
            return null;
        }
        public boolean hasSwitch() {
            return false;
        }
    }

    public class InitialScreenSetting extends AutoSetting {
        /**
         * Candidate start screens as localized menu labels, in menu order; the chosen label
         * itself, not its index, is what gets stored.
         */
        private ArrayList screens;
        /**
         * Labels are read through Shared.currentContext, so that context must be set before this
         * setting is created.
         */
        public InitialScreenSetting() {
            this.screens = new ArrayList();
            screens.add(Shared.currentContext.getString(R.string.menu_priority));
            screens.add(Shared.currentContext.getString(R.string.menu_local));
            screens.add(Shared.currentContext.getString(R.string.menu_country));
            screens.add(Shared.currentContext.getString(R.string.menu_recent));
            screens.add(Shared.currentContext.getString(R.string.menu_favorites));
            screens.add(Shared.currentContext.getString(R.string.menu_current));
            screens.add(Shared.currentContext.getString(R.string.menu_top));
        }
        @Override
        public String getValue() {
            return this.getCurrentScreen();
        }
        @Override
        public String getTitle() {
            return "Pantalla de inicio";
        }
        protected String getKey() {
            return "android-auto-initial-screen";
        }
        /**
         * Returns the field itself, so a caller that changes the list changes this instance's
         * choices.
         */
        public ArrayList getScreens() {
            return screens;
        }
        /**
         * With nothing saved, the first label, the menu_priority string, is reported as current.
         */
        public String getCurrentScreen() {
            return Shared.preferences().getString(this.getKey(), (String) screens.get(0));
        }
        /**
         * position indexes screens, e.g. position 2 stores the menu_country label. A position
         * outside 0..6 makes ArrayList.get throw before anything is written.
         */
        public void setScreen(int position) {
            String selectedScreen = (String) screens.get(position);
            SharedPreferences.Editor prefsEditor =
                    Shared.preferencesEditor();
            prefsEditor.putString(this.getKey(), selectedScreen);
            prefsEditor.commit();
        }
    }

    public class InitialStationSetting extends AutoSetting {
        /**
         * Only carries the id into save; getStation reads the stored id, not this field.
         */
        private String stationId;
        public InitialStationSetting() {

        }
        @Override
        public String getValue() {
            // The none text is shown both when no id is saved and when the lookup gives back null;
            // otherwise the row reads name then category in parentheses.
            StationLogo station = this.getStation();
            if (station == null) {
                return "Ninguna";
            } else {
                return station.stationName + " (" + station.categoryName + ")";
            }
        }
        @Override
        public String getTitle() {
            return "Emisora al iniciar";
        }
        protected String getKey() {
            return "android-auto-initial-station";
        }
        /**
         * Looks the saved id up in RadioManager on each call, so the result follows whatever
         * station list RadioManager holds at that moment. Without a saved id it returns null and
         * skips the lookup.
         */
        public StationLogo getStation() {
            String stationId = Shared.preferences().getString(this.getKey(), null);
            if (stationId != null) {
                StationLogo station = RadioManager.getInstance().getRadioWithId(stationId);
                return station;
            }
            return null;
        }
        /**
         * Writes the field, so setStation must assign it first; putString with a null id clears
         * the key, after which getValue reports none.
         */
        protected void save() {
            SharedPreferences.Editor prefsEditor = Shared.preferencesEditor();
            prefsEditor.putString(this.getKey(), stationId);
            prefsEditor.commit();
        }
        public void setStation(String stationId) {
            this.stationId = stationId;
            this.save();
        }

    }

    /**
     * Keeps a custom order for the main menu as a JSON array of label strings, with a built-in
     * order as fallback.
     */
    public class MenuOrderSetting extends AutoSetting {
        public MenuOrderSetting() {

        }
        /**
         * Returns null in three cases so getOrder can fall back: no saved string, text that fails
         * to parse (any exception), and an empty array such as "[]".
         */
        private ArrayList loadOrder() {
            String dataString = Shared.preferences().getString(this.getKey(), null);
            if (dataString == null) return null;

            try {
                ArrayList data = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray(dataString);
                for (int i=0; i<jsonArray.length(); i++) {
                    data.add(jsonArray.getString(i));
                }
                if (data.size() > 0) {
                    return data;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        public String getTitle() {
            return "Reordenar el men\u00fa principal en Android Auto";
        }
        protected String getKey() {
            return "android-auto-menu-order";
        }

        /**
         * A saved order wins; otherwise the seven labels in the same order InitialScreenSetting
         * uses. The default list is built fresh on each call, so callers may change it.
         */
        public ArrayList getOrder() {
            ArrayList data = this.loadOrder();

            if (data != null) {
                return data;
            } else {
                //  Default Order
                ArrayList sortedOptions = new ArrayList<String>();

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_priority));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_local));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_country));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_recent));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_favorites));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_current));

                sortedOptions.add(Shared.currentContext.getString(R.string.menu_top));

                return sortedOptions;
            }


        }
        /**
         * One browsable MediaItem per label, with the label as both media id and title, so the id
         * a browser sends back is the label text. The builder is reused, but each build happens
         * before the next set calls, so every item keeps its own label.
         */
        public ArrayList getMediaItems() {
            ArrayList mediaItems = new ArrayList();
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

            ArrayList items = this.getOrder();

            for (String item : (ArrayList<String>) items) {
                builder.setMediaId(item)
                        .setTitle(item);

                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(mediaItem);
            }
            return mediaItems;
        }
        /**
         * Replaces the saved order with the list as given; each element must be a String or the
         * loop's cast throws ClassCastException. An empty list saves "[]", which loadOrder later
         * treats as unset.
         */
        public void saveOrder(ArrayList items) {
            SharedPreferences.Editor prefsEditor = Shared.preferencesEditor();
            JSONArray jsonArray = new JSONArray();

            for (String item: (ArrayList<String>) items) {
                jsonArray.put(item);
            }

            prefsEditor.putString(this.getKey(), jsonArray.toString());
            prefsEditor.commit();

        }
    }

    /**
     * Chooses a player volume to apply on connect; the level codes are stored as ints and are not
     * ordered by loudness.
     */
    public class InitialVolumeSetting extends AutoSetting {
        /**
         * Used by applyVolume. It stays 1.0 until applyLevel copies the player's volume into
         * it.
         */
        private float volume = 1.0f;
        public InitialVolumeSetting() {

        }
        @Override
        public String getValue() {
            return getLevelName(getLevel());
        }
        @Override
        public String getTitle() {
            return "Volumen al conectar";
        }
        protected String getKey() {
            return "android-auto-volume";
        }
        /**
         * 0 when nothing is saved, meaning the current volume is kept.
         */
        public int getLevel() {
            return Shared.preferences().getInt(this.getKey(), 0);
        }
        /**
         * Codes outside 0..4 map to an empty string.
         */
        public String getLevelName(int level) {
            switch (level) {

                case 0:
                    return "Mantener volumen actual";
                case 1:
                    return "Medio";
                case 2:
                    return "Bajo";
                case 3:
                    return "Alto";
                case 4:
                    return "M\u00e1ximo";
                default:
                    return  "";

            }
        }
        /**
         * Lists the codes from quietest to loudest for display: 0 (keep), 2 (0.2), 1 (0.5), 3
         * (0.8), 4 (1.0), matching what applyLevel sets. Each call returns a new anonymous
         * ArrayList subclass.
         */
        public ArrayList getLevels() {
            ArrayList levels = new ArrayList<Integer>() {{
                add(0);
                add(2);
                add(1);
                add(3);
                add(4);
            }};

            return levels;
        }
        /**
         * Puts back the volume remembered by applyLevel; called before any applyLevel, it sets
         * 1.0. Needs an active RadioPlayer with a non-null audioPlayer.
         */
        public void applyVolume() {
            RadioPlayer.getActiveInstance().audioPlayer.setVolume(volume);
        }
        public void saveLevel(int level) {
            SharedPreferences.Editor prefsEditor = Shared.preferencesEditor();
            prefsEditor.putInt(this.getKey(), level);
            prefsEditor.commit();
        }
        /**
         * Does nothing without an audio player. Otherwise the current volume is remembered first
         * and then replaced by the level's volume, e.g. saved level 2 gives 0.2f; level 0 or an
         * unknown code leaves the volume as it was.
         */
        public void applyLevel() {
            if (RadioPlayer.getActiveInstance().audioPlayer == null) {
                return;
            }

            // The player's volume before the level below is set; applyVolume reuses it.
            this.volume = RadioPlayer.getActiveInstance().audioPlayer.getVolume();

            int selectedVolume = getLevel();

            switch (selectedVolume) {
                case 2: {
                    RadioPlayer.getActiveInstance().audioPlayer.setVolume(0.2f);
                    break;
                }
                case 1: {
                    RadioPlayer.getActiveInstance().audioPlayer.setVolume(0.5f);
                    break;
                }
                case 3: {
                    RadioPlayer.getActiveInstance().audioPlayer.setVolume(0.8f);
                    break;
                }
                case 4: {
                    RadioPlayer.getActiveInstance().audioPlayer.setVolume(1.0f);
                    break;
                }
            }
        }
    }

    /**
     * On/off switch for showing station logos, on when nothing is saved.
     */
    public class ShowCoverSetting extends AutoSetting {
        /**
         * Only carries the value into save; isEnabled reads the preference, not this field.
         */
        private boolean enabled =true;
        public ShowCoverSetting() {

        }
        @Override
        public boolean hasSwitch() {
            return true;
        }
        @Override
        public String getTitle() {
            return "Mostrar logotipo de emisora";
        }
        protected String getKey() {
            return "android-auto-show-cover";
        }
        protected void save() {
            SharedPreferences.Editor prefsEditor = Shared.preferencesEditor();
            prefsEditor.putBoolean(this.getKey(), enabled);
            prefsEditor.commit();
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            this.save();
        }
        /**
         * true when the key is missing, matching the field's starting value.
         */
        public boolean isEnabled() {
            return Shared.preferences().getBoolean(this.getKey(), true);
        }

    }


    /**
     * Created on the first call; later calls return the same object and the same settings list.
     */
    public static AutoSettings getInstance() {
        if (instance == null) {
            instance = new AutoSettings();
        }

        return instance;
    }

    /**
     * Removes the station, cover, menu order and volume keys in one commit; getKey is an instance
     * method, so a throwaway setting object is made for each key. The initial screen key is left
     * as it is.
     */
    public void clearPreferences() {
        SharedPreferences.Editor prefsEditor =
                Shared.preferencesEditor();
        prefsEditor.remove(new InitialStationSetting().getKey());
        prefsEditor.remove(new ShowCoverSetting().getKey());
        prefsEditor.remove(new MenuOrderSetting().getKey());
        prefsEditor.remove(new InitialVolumeSetting().getKey());
        prefsEditor.commit();
    }
}
