/*
 * Model of a user-added station that adds a category, an optional local name, a JSON round trip
 * and an on-disk cover to the StationLogo fields. toJson and the JSONObject constructor use the
 * same keys, and CustomRadioManager persists its list through them. Every cover method goes
 * through getCoverFile, so each depends on stationId being set. Without a stored cover the bundled
 * default drawable is used. validationError checks the fields a user must fill in before saving.
 */
package com.jaldafen.radiofm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A user-defined station. Its cover lives at files/custom/<stationId>.jpg, so it is tied to the
 * id.
 */
public class CustomRadio extends StationLogo {
    public static String coverChangedAction = "customRadioCoverChangedNotification";
    public RadioManager.RadioCategory category = RadioManager.RadioCategory.NATIONAL;
    /**
     * Written and read under the "local" key. CustomRadioManager.getLocalRadios compares it with a
     * local name for LOCAL radios.
     */
    public String local = null;

    public CustomRadio() {
    }

    public static Bitmap defaultCover() {
        Resources res = Shared.currentContext.getResources();
        Bitmap cover = BitmapFactory.decodeResource(res, R.drawable.ic_default_cover);
        return cover;
    }

    /**
     * mkdir runs on every call and creates only the last level, which works because getFilesDir
     * already exists. If the folder is already there, the call has no effect.
     */
    public static File getCustomDir() {
        File contextDir = Shared.currentContext.getFilesDir();
        File destinationDir = new File(contextDir.toString(), "custom");
        destinationDir.mkdir();
        return destinationDir;
    }

    /**
     * Returns null without an id, so hasCover reports false for a radio that has not been saved
     * yet.
     */
    private File getCoverFile() {
        if( stationId == null ) {
            return null;
        }
        File destinationDir = getCustomDir();
        return new File(destinationDir, stationId + ".jpg");
    }

    private boolean hasCover() {
        File coverFile = getCoverFile();
        if( coverFile == null ) {
            return false;
        }
        return coverFile.exists();
    }

    /**
     * org.json's put removes a key whose value is null, so a radio whose local is still the
     * default null is written without "local". Any failure returns null instead of throwing.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("idRadio", stationId);
            json.put("name", stationName);
            json.put("stationURL", streamUrl);
            json.put("category", category.getCode());
            json.put("local", local);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when valid. Otherwise the messages are joined by a newline. Example: a blank
     * URL and a null name give "La URL no es válida", a newline, then "La emisora debe de tener un
     * nombre".
     */
    public String validationError() {
        String errors = "";
        if( streamUrl == null || streamUrl.trim().equals("") ) {
            errors += "La URL no es válida";
        }
        if( stationName == null || stationName.trim().equals("") ) {
            if( errors != "" ) {
                errors += "\n";
            }
            errors += "La emisora debe de tener un nombre";
        }
        if( errors.equals("") ) {
            return null;
        }
        return errors;
    }

    @Override
    public Bitmap loadBitmap() {
        return getCoverOrDefault();
    }

    @Override
    public void loadInto(ImageView view) {
        if( hasCover() ) {
            File coverFile = getCoverFile();
            ImageLoader.with(Shared.currentContext)
                    .loadFile(coverFile)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override((int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize()))
                    .into(view);
        }
        else {
            ImageLoader.with(Shared.currentContext)
                    .loadResourceId(R.drawable.ic_default_cover)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override((int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize()))
                    .into(view);
        }
    }

    /**
     * The cover file name follows the id, so giving a radio a new id makes any cover saved under
     * the old id unreachable from this radio.
     */
    public void assignNewId() {
        stationId = UUID.randomUUID().toString();
    }

    /**
     * Unlike getCustomCover, never falls back to null for a missing file. A file that
     * BitmapFactory cannot decode still yields null.
     */
    public Bitmap getCoverOrDefault() {
        if( hasCover() ) {
            File coverFile = getCoverFile();
            if( coverFile != null ) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getPath());
                return bitmap;
            }
        }
        return defaultCover();
    }

    public Bitmap getCustomCover() {
        if( hasCover() ) {
            File coverFile = getCoverFile();
            if( coverFile != null ) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getPath());
                return bitmap;
            }
        }
        return null;
    }

    public void deleteCover() {
        File coverFile = getCoverFile();
        if( coverFile.exists() ) {
            coverFile.delete();
        }
    }

    /**
     * Keys are read in order, and the first missing or mistyped key silently ends parsing, leaving
     * later fields at their defaults. Example: JSON from toJson with local null has no "local"
     * key, so everything else loads and local stays null. normalizedName is rebuilt here because
     * toJson does not write it.
     */
    public CustomRadio(JSONObject json) {
        super();
        try {
            stationId = json.getString("idRadio");
            stationName = json.getString("name");
            normalizedName = Shared.removeDiacriticalMarks(stationName.toLowerCase());
            streamUrl = json.getString("stationURL");
            category = RadioManager.RadioCategory.fromCode(json.getInt("category"));
            local = json.getString("local");
        } catch (Exception e) {

        }
    }
}
