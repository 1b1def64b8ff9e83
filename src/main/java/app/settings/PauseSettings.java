/*
 * Holds the pause behaviour as one process-wide instance, persisted as an int in shared
 * preferences. The constructor loads the stored value and falls back to LIVE's value 0 when none
 * is stored. setPauseType updates the field, writes the new value, and then asks the active player
 * to refresh its UI.
 */
package app.settings;

import android.content.SharedPreferences;

import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.Shared;

import java.util.HashMap;
import java.util.Map;

public class PauseSettings {

    /**
     * Built when the class initialises, so Shared.preferences() must already work the first time
     * this class is touched.
     */
    private static final PauseSettings INSTANCE = new PauseSettings();
    public PauseType pauseType = PauseType.LIVE;
    private String PREF_KEY = "PauseType";

    public enum PauseType {
        LIVE(0),
        CONTINUE(1);

        /**
         * Maps each stored int to its constant: 0 gives LIVE and 1 gives CONTINUE.
         */
        private static Map lookup = new HashMap();

        static {
            for (PauseType o : PauseType.values()) {
                lookup.put(o.value, o);
            }
        }

        private int value;

        PauseType(int value) {
            this.value = value;
        }

        public static PauseType fromValue(int value) {
            // Any int that is not a key, for example 7, returns null.
            return (PauseType) lookup.get(value);
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            switch (this) {
                case LIVE:
                    return "Avanzar al directo";
                case CONTINUE:
                    return "Retomar en el momento de la pausa";
            }
            return "";
        }

    }

    public PauseSettings() {
        loadPreference();
    }

    public static PauseSettings getInstance() {
        return INSTANCE;
    }

    private void loadPreference() {
        // A stored 1 loads CONTINUE. A missing key yields 0, which loads LIVE.
        pauseType = PauseType.fromValue(Shared.preferences().getInt(PREF_KEY, PauseType.LIVE.getValue()));
    }

    public void setPauseType(PauseType type) {
        pauseType = type;
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putInt(PREF_KEY, pauseType.getValue());
        // commit() writes synchronously, so the value is stored before the player refreshes.
        editor.commit();
        RadioPlayer.getActiveInstance().updateUi();
    }

}
