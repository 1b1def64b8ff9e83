package radio.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.util.Log;

import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Esta clase encapsula el comportamiento del equalizador. Se usa como Singleton sobre el
 * reproductor activo `RadioPlayer.getActiveInstance().audioPlayer`.
 */
public class EqualizerManager {

    /**
     * Built when the class loads, so the constructor needs RadioPlayer.getActiveInstance() to
     * return a player at the first use of this class.
     */
    private static final EqualizerManager instance = new EqualizerManager();

    private Equalizer equalizer;

    // lista con los niveles de cada "banda" en el ecualizador. Inicializamos con 5 bandas
    // y al cargarlas se recorta a 5 como máximo.
    private ArrayList bandLevels = new ArrayList(Arrays.asList(0, 0, 0, 0, 0));

    // el KEY con el que se hará el put o get a SharedPreferences para guardar/recuperar
    // las bandas (puntos) seleccionadas del Equalizer.
    private String bandsPrefKey = "equalizer_bands";

    // el KEY para los valores seleccionados por el usuario
    private String customPresetPrefKey = "custom_preset";

    // el preset que se actualizará con los niveles seleccionados por el usuario
    private Preset customPreset = new Preset("Personalizado", new ArrayList(Arrays.asList(0, 0, 0, 0, 0)));

    // presets disponibles; el personalizado se agrega si está guardado en SharedPreferences
    private ArrayList presets;

    public EqualizerManager() {
        Preset none = new Preset(
                "Desactivado",
                new ArrayList(Arrays.asList(0, 0, 0, 0, 0))
        );

        Preset bass = new Preset(
                "Bajos",
                new ArrayList(Arrays.asList(900, 600, 300, 0, -300))
        );

        Preset voice = new Preset(
                "Voz",
                new ArrayList(Arrays.asList(-375, -125, 500, 375, 125))
        );

        Preset classical = new Preset(
                "Clásica",
                new ArrayList(Arrays.asList(300, 150, 300, 450, 300))
        );

        Preset jazz = new Preset(
                "Jazz",
                new ArrayList(Arrays.asList(600, 300, 150, 300, 150))
        );

        Preset pop = new Preset(
                "Pop",
                new ArrayList(Arrays.asList(750, 600, 450, 150, 0))
        );

        Preset rock = new Preset(
                "Rock",
                new ArrayList(Arrays.asList(750, 600, 450, 150, -150))
        );

        Preset electronic = new Preset(
                "Electrónica",
                new ArrayList(Arrays.asList(1050, 750, 450, 150, 0))
        );

        Preset hipHop = new Preset(
                "Hip-Hop",
                new ArrayList(Arrays.asList(1200, 900, 450, 150, -150))
        );

        Preset acoustic = new Preset(
                "Acústica",
                new ArrayList(Arrays.asList(300, 150, 300, 450, 300))
        );

        Preset reggae = new Preset(
                "Reggae",
                new ArrayList(Arrays.asList(600, 450, 300, 150, 150))
        );

        Preset blues = new Preset(
                "Blues",
                new ArrayList(Arrays.asList(450, 300, 150, 450, 150))
        );

        this.presets = new ArrayList(Arrays.asList(
                none, bass, voice, classical, jazz, pop, rock, electronic, hipHop, acoustic, reggae, blues
        ));

        // The effect is created before the stored levels are loaded, so on creation it receives
        // the initial zeros. Stored values reach it on the next apply.
        this.initEqualizer();
        this.loadBandLevels();
        this.loadCustomPreset();
    }

    private void applyBandLevels() {
        if (this.getEqualizer() != null) {
            for (short i = 0; i < this.bandLevels.size(); i++) {
                // Levels are in millibels, so 900 means +9 dB. Each value must fit in a short, and
                // band indexes 0–4 must exist on the device.
                this.equalizer.setBandLevel(
                        i,
                        ((Integer) this.bandLevels.get(i)).shortValue()
                );
            }
        }
    }

    private void initEqualizer() {
        if (this.equalizer != null) {
            return;
        }

        int id = RadioPlayer.getActiveInstance().audioPlayer.getAudioSessionId();
        if (id != -1) {
            try {
                // Priority 0. A failure is only logged, so equalizer stays null, and every caller
                // checks for null before using it.
                this.equalizer = new Equalizer(0, id);
                this.applyBandLevels();
            }
            catch (Exception e) {
                Log.d("EQUALIZER", "Error al crear Equalizer: " + e.getMessage());
            }
        }
    }

    private Equalizer getEqualizer() {
        // Creation is retried on each call while it has failed or the session id was -1.
        if (this.equalizer == null) {
            this.initEqualizer();
        }
        return this.equalizer;
    }

    public static EqualizerManager getInstance() {
        return EqualizerManager.instance;
    }

    private void loadBandLevels() {
        String strVal = Shared.preferences().getString(this.bandsPrefKey, null);

        if (strVal != null) {
            try {
                JSONArray array = new JSONArray(strVal);

                for (int i = 0; i < this.bandLevels.size(); i++) {
                    // getInt throws JSONException when the stored array has fewer than five
                    // entries. The entries already copied then stay in place.
                    this.bandLevels.set(i, array.getInt(i));
                }

                if (this.bandLevels.size() > 5) {
                    this.bandLevels = new ArrayList(bandLevels.subList(0, 5));
                }
            } catch (JSONException e) {
                Log.d("EQUALIZER", "Problema al parsear el array de bands");
            }
        }
    }

    private void loadCustomPreset() {
        String strVal = Shared.preferences().getString(this.customPresetPrefKey, null);

        if (strVal != null) {
            try {
                JSONArray array = new JSONArray(strVal);

                // This fills the five bands in place. The preset is listed only if parsing
                // succeeds.
                for (int i = 0; i < this.customPreset.bands.size(); i++) {
                    this.customPreset.bands.set(i, array.getInt(i));
                }

                this.presets.add(this.customPreset);
            } catch (JSONException e) {
                Log.d("EQUALIZER", "Problema al parsear el array de custom preset");
            }
        }
    }

    private void saveBandLevels() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < this.bandLevels.size(); i++) {
            jsonArray.put(this.bandLevels.get(i));
        }

        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putString(this.bandsPrefKey, jsonArray.toString()).apply();
        editor.commit();
    }

    private void saveCustomPreset() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < this.customPreset.bands.size(); i++) {
            jsonArray.put(this.customPreset.bands.get(i));
        }

        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putString(this.customPresetPrefKey, jsonArray.toString()).apply();
        editor.commit();
    }

    public void enable() {
        AudioEffect eq = this.getEqualizer();
        if (eq != null) {
            eq.setEnabled(true);
        }
    }

    public ArrayList<Integer> getBandLevels() {
        // The live list is returned, so changes made through it are neither applied nor saved.
        return this.bandLevels;
    }

    public Preset getCurrentPreset() {
        // The first match by element-wise equality wins. "Clásica" and "Acústica" share the same
        // levels, so a match for either always reports "Clásica". The custom preset can also match
        // here when it is in the list.
        for (Preset p : (ArrayList<Preset>) this.presets) {
            if (p.bands.equals(this.bandLevels)) {
                return p;
            }
        }

        return this.customPreset;
    }

    public String getCurrentPresetName() {
        return this.getCurrentPreset().name;
    }

    public ArrayList<Preset> getPresets() {
        return this.presets;
    }

    /**
     * Da `true` si al menos (1) uno de los "niveles", columnas, valores en cualquier banda
     * es distinto de 0.
     */
    public boolean hasActiveBands() {
        for (short i = 0; i < this.bandLevels.size(); i++) {
            if ((Integer) this.bandLevels.get(i) != 0) {
                return true;
            }
        }

        return false;
    }

    public void resetBands() {
        this.bandLevels = new ArrayList(Arrays.asList(0, 0, 0, 0, 0));
        this.applyBandLevels();
        this.saveBandLevels();
    }

    public void setBandLevel(int bandIndex, int level) {
        // bandIndex must be 0–4, otherwise set throws before anything is applied or saved.
        this.bandLevels.set(bandIndex, level);
        this.applyBandLevels();

        // el preset "custom" toma los niveles actuales, con el valor ingresado por el usuario.
        // El array son los VALORES de las bandas ("niveles", columnas).
        this.customPreset.bands = new ArrayList(this.bandLevels);
        // ahora guardamos el array de valores "custom"
        this.saveCustomPreset();

        // si la lista de presets no termina con este "custom" entonces lo agrega.
        if (this.presets.get(this.presets.size() - 1) != this.customPreset) {
            this.presets.add(this.customPreset);
        }

        // finalmente guardamos el array de bandas del equalizer
        this.saveBandLevels();
    }

    public void setBandLevels(ArrayList bandLevels) {
        for (short i = 0; i < bandLevels.size(); i++) {
            // Values are copied into the existing list rather than taking the caller's list, so
            // later setBandLevel calls never change a preset's own bands. A shorter input leaves
            // the remaining bands as they were. More than five entries throws.
            this.bandLevels.set(i, bandLevels.get(i));
        }

        this.applyBandLevels();

        this.saveBandLevels();
    }

    public void applyPreset(Preset preset) {
        this.setBandLevels(preset.bands);
    }

    // A rebuilt player has a new audio session: the equalizer moves to it with the current bands
    public void apply() {
        if (this.equalizer != null) {
            this.equalizer.release();
            this.equalizer = null;
        }
        this.initEqualizer();
        this.enable();
    }

    public class Preset {
        public String name;
        public ArrayList<Integer> bands;

        public Preset (String name, ArrayList bands) {
            this.name = name;
            this.bands = bands;
        }
    }
}
