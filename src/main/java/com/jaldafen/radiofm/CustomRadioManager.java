/*
 * Keeps the user's custom stations as a list, stored as one JSON array string under the
 * "CustomRadios" preference key and reloaded when the instance is built. Editing works through
 * setEditingRadio, which remembers the stored radio and hands out a copy. saveRadio, saveCover and
 * deleteRadio then change the list and call saveRadios, which commits the array and asks
 * RadioManager to reload. Cover files are named <stationId>.jpg in CustomRadio's custom folder, so
 * records and images are linked only by id. The category getters filter the in-memory list each
 * time they are called.
 */
package com.jaldafen.radiofm;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRadioManager {
    /**
     * Created lazily by getInstance and only once a context exists. Until then getInstance returns
     * null.
     */
    private static CustomRadioManager instance = null;

    private CustomRadio originalRadio;
    public CustomRadio editingRadio;
    /**
     * Raw list whose elements are all CustomRadio, which the casts in the getters rely on.
     */
    public ArrayList radios = new ArrayList();

    public CustomRadioManager() {
        loadRadios();
    }

    /**
     * File.delete returns false when no file exists, so a radio with no cover is not an error.
     */
    private boolean deleteCoverFile(String stationId) {
        File customDir = CustomRadio.getCustomDir();
        File old = new File(customDir, stationId + ".jpg");
        return old.delete();
    }

    public static CustomRadioManager getInstance() {
        if( instance == null && Shared.currentContext != null ) {
            instance = new CustomRadioManager();
        }

        return instance;
    }

    /**
     * The list is cleared only when stored data exists. If parsing fails partway, the radios read
     * before the bad entry stay in the list.
     */
    private void loadRadios() {
        String radiosXML = Shared.preferences().getString("CustomRadios", null);

        JSONArray jsonRadios;

        if (radiosXML != null) {
            try {
                radios.clear();
                jsonRadios = new JSONArray(radiosXML);
                for( int i=0; i < jsonRadios.length(); i++ ) {
                    JSONObject jsonRadio = jsonRadios.getJSONObject(i);
                    CustomRadio radio = new CustomRadio(jsonRadio);
                    radios.add(radio);
                }
            } catch (JSONException e) {
                Log.d("CUSTOM", e.getLocalizedMessage());
            }
        }
    }

    private JSONArray toJsonArray(ArrayList radios) {
        JSONArray array = new JSONArray();
        for( int i=0; i < radios.size(); i++ ) {
            CustomRadio radio = (CustomRadio)radios.get(i);
            array.put(radio.toJson());
        }
        return array;
    }

    /**
     * commit writes synchronously, and the RadioManager reload runs only after the new list is
     * stored.
     */
    private void saveRadios() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        String xml = getRadiosJson().toString();
        editor.putString("CustomRadios", xml);
        editor.commit();
        RadioManager.getInstance().loadLocalXML();
    }

    /**
     * Acts on originalRadio, so setEditingRadio must have been called with the radio to remove.
     * Its cover file is deleted along with the record.
     */
    public void deleteRadio() {
        radios.remove(originalRadio);
        originalRadio.deleteCover();
        saveRadios();
    }

    public ArrayList getInternationalRadios() {
        ArrayList list = new ArrayList();
        for(int i = 0; i < radios.size(); i++) {
            CustomRadio radio =  (CustomRadio)radios.get(i);
            if( radio.category == RadioManager.RadioCategory.INTERNATIONAL ) {
                list.add(radio);
            }
        }
        return list;
    }

    /**
     * Matches only LOCAL radios whose local equals localName exactly.
     */
    public ArrayList getLocalRadios(String localName) {
        ArrayList list = new ArrayList();
        for(int i = 0; i < radios.size(); i++) {
            CustomRadio radio =  (CustomRadio)radios.get(i);
            if( radio.category == RadioManager.RadioCategory.LOCAL && radio.local.equals(localName) ) {
                list.add(radio);
            }
        }
        return list;
    }

    public ArrayList getNationalRadios() {
        ArrayList list = new ArrayList();
        for(int i = 0; i < radios.size(); i++) {
            CustomRadio radio =  (CustomRadio)radios.get(i);
            if( radio.category == RadioManager.RadioCategory.NATIONAL ) {
                list.add(radio);
            }
        }
        return list;
    }

    /**
     * When editing, radio replaces originalRadio in its slot. If the original is gone from the
     * list, nothing is added but the list is still saved. A new radio gets an id when it has none.
     * normalizedName is always rebuilt from the lowercased name.
     */
    public String saveRadio(CustomRadio radio) {
        if( editingRadio != null ) {
            int posicion = radios.indexOf(originalRadio);
            if (posicion >= 0) {
                radios.set(posicion, radio);
            }
        } else {
            if( radio.stationId == null ) {
                radio.assignNewId();
            }
            radios.add(radio);
        }
        radio.normalizedName = Shared.removeDiacriticalMarks(radio.stationName.toLowerCase());
        saveRadios();
        // The returned id is the one any cover file must use, and saveAndRemoveCover relies on it.
        return radio.stationId;
    }

    /**
     * Saving first guarantees an id, and the cover stored under that id is then removed.
     */
    public void saveAndRemoveCover(CustomRadio radio) {
        String stationId = saveRadio(radio);
        deleteCoverFile(stationId);
    }

    /**
     * The id is assigned before naming the file, so the JPEG and the saved record share it.
     * Compression uses JPEG quality 80. A write failure is swallowed and the record is still
     * saved.
     */
    public void saveCover(CustomRadio radio, Bitmap bitmap) {
        if( radio.stationId == null ) {
            radio.assignNewId();
        }
        File outputDir = new File(CustomRadio.getCustomDir().toString(), radio.stationId + ".jpg");
        try
        (
            FileOutputStream out = new FileOutputStream(outputDir)
        ) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
        }
        saveRadio(radio);
    }

    /**
     * Edits go to a copy, so the stored radio changes only through saveRadio. normalizedName is not
     * copied because saveRadio rebuilds it.
     */
    public void setEditingRadio(CustomRadio radio) {
        if (radio == null) {
            originalRadio = null;
            editingRadio = null;
        } else {
            originalRadio = radio;
            editingRadio = new CustomRadio();
            editingRadio.stationId = radio.stationId;
            editingRadio.category = radio.category;
            editingRadio.stationName = radio.stationName;
            editingRadio.local = radio.local;
            editingRadio.streamUrl = radio.streamUrl;
        }
    }

    /**
     * Returns null instead of throwing if building the array fails.
     */
    public JSONArray getRadiosJson() {
        try {
            return toJsonArray(radios);
        } catch (Exception e) {
            return null;
        }
    }
}
