/*
 * Loads a radio station catalogue from XML, either a cached file or a bundled asset, and keeps it
 * in one process-wide instance. The stations are split into nationals, internationals and
 * per-province locals, and the favourite, most-played and recently-played lists are stored through
 * Shared's ordered collections. parseXML(FileInputStream) drives processParsing. When the document
 * ends, processParsing swaps in the new lists, puts premium custom stations first and builds
 * allRadios. It then runs loadPreferences, rebuilds the sorted copies with sortList and broadcasts
 * kXMLLoaded. Favourite changes keep favoriteIds and favorites aligned by index, persist the ids,
 * rebuild the sorted copies and broadcast kFavoriteChanged. Lookups choose the unsorted, ascending
 * or descending list from the AppSettings sort-order value 0, 1 or 2.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import ads.AdManager;
import ads.AdRotator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Singleton holder of the whole catalogue and the user's station lists; every list and flag is a
 * public mutable field, so callers read and can replace them directly.
 */
@Keep
public class RadioManager {

    /**
     * Built eagerly when the class is initialised, and the colour field initialisers read
     * Shared.currentContext, so that context has to be set before RadioManager is first
     * referenced.
     */
    private static final RadioManager ourInstance = new RadioManager();

    /**
     * Rebuilt on each parse: first nationals, then every province's locals in the HashMap's
     * iteration order of locals, then internationals; getRadioWithName searches it in that order.
     */
    public ArrayList<StationLogo> allRadios;
    public ArrayList<StationLogo> nationals;
    public ArrayList<StationLogo> internationals;
    public ArrayList<StationLogo> favorites;
    /**
     * Kept index-aligned with favorites: position i in both lists is the same station, which
     * toggleFavorite and moveFavorite rely on when removing or moving by index.
     */
    public ArrayList<String> favoriteIds = new ArrayList<String>();
    /**
     * Province name mapped to its stations in document order, with stations carrying a problem or
     * temporary warning at the end and, for premium users, custom stations at the front.
     */
    public HashMap<String, ArrayList<StationLogo>> locals;
    /**
     * stationId mapped to station object; stored favourite, frequent and recent ids are turned
     * back into stations through this map, so it must be filled before those lists are loaded.
     */
    public HashMap<String, StationLogo> hashIdRadios = new HashMap<>();
    /**
     * Recently played stations, newest first; saveLastFavorites trims the id list to 15 entries.
     */
    public ArrayList<StationLogo> last_favorites;
    public ArrayList<String> last_favoritesIds = new ArrayList<>();
    /**
     * Play counters, one FavoriteReg per station id; saveFrequentFavorites sorts them by ascending
     * count while frequent_favorites holds the matching stations in the reverse order, most played
     * first.
     */
    public ArrayList<FavoriteReg> frequent_favoritesIds = new ArrayList<>();
    public ArrayList<StationLogo> frequent_favorites;
    /**
     * localsKeys is the accent-insensitive sorted list of province names; localsKeysWithFavorite
     * is the same list with favourite provinces moved to the front.
     */
    public ArrayList<String> localsKeys;
    public ArrayList<String> localsKeysWithFavorite;
    public HashMap<String, Bitmap> localsBitmaps = new HashMap<>();
    /**
     * Name-sorted copies of the category lists; the descending lists built by sortList are the
     * exact reverse of the ascending ones.
     */
    public ArrayList<StationLogo> nationalsAscendant, nationalsDescendant, internationalsAscendant, internationalsDescendant, favoritesAscendant, favoritesDescendant;
    public HashMap<String, ArrayList<StationLogo>> localsAscendant, localsDescendant;
    public ArrayList<String> localFavorites;
    public Context context;
    /**
     * Set at the start of parseXML(FileInputStream) and set back to false only after
     * processParsing returns normally.
     */
    public boolean isLoading = false;
    /**
     * Both flags come from the global avisostreamtheworld and avisozeno tags, where only the exact
     * text "1" means true.
     */
    public boolean streamTheWorld = false;
    public boolean zeno = false;
    public String adMessage = "";
    public String problemMessage = "";
    /**
     * Prices read from the XML; the subscription values have commas turned into dots, so "2,99" is
     * stored as "2.99", and the yearly price stays null until its tag is parsed.
     */
    public String pricePremium = "";
    public String priceSubscriptionMonth = "";
    public Float priceSubscriptionYear = null;
    /**
     * Cleared at the start of every parse and then filled from the anuncio tags in document order.
     */
    public AdRotator adRotator = new AdRotator();
    /**
     * Default button colours come from resources and are replaced when a claro or oscuro element
     * closes during parsing.
     */
    public int lightColorButton = ContextCompat.getColor(Shared.currentContext, R.color.lightColorButton);
    public int darkColorButton = ContextCompat.getColor(Shared.currentContext, R.color.darkColorButton);

    /**
     * Station list categories with stable integer codes 0 to 9, used for lookup through fromCode.
     */
    public enum RadioCategory {
        NATIONAL(0),
        INTERNATIONAL(1),
        LOCAL(2),
        FAVORITE(3),
        SETTINGS(4),
        SHOUTCAST(5),
        FAVORITE_LAST(6),
        FAVORITE_FREQUENT(7),
        COUNTRIES(8),
        LANGUAGES(9);

        /**
         * Raw map from Integer code to category, filled once in the static block; autoboxing makes
         * put(category.code) and get(option) use equal Integer keys.
         */
        private static Map codeMap = new HashMap();

        static {
            for (RadioCategory category : RadioCategory.values()) {
                codeMap.put(category.code, category);
            }
        }

        private int code;

        RadioCategory(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code with no category, for example fromCode(10).
         */
        public static RadioCategory fromCode(int option) {
            return (RadioCategory) codeMap.get(option);
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Localised title through Shared.currentContext; SHOUTCAST has no case and gets the empty
         * string.
         */
        public String getTitle() {
            switch (this) {
                case NATIONAL:
                    return Shared.currentContext.getString(R.string.nationals);
                case LOCAL:
                    return Shared.currentContext.getString(R.string.locals);
                case INTERNATIONAL:
                    return Shared.currentContext.getString(R.string.internationals);
                case SETTINGS:
                    return Shared.currentContext.getString(R.string.settings);
                case FAVORITE:
                    return Shared.currentContext.getString(R.string.favorites);
                case FAVORITE_FREQUENT:
                    return Shared.currentContext.getString(R.string.frequents);
                case FAVORITE_LAST:
                    return Shared.currentContext.getString(R.string.lasts);
                case COUNTRIES:
                    return Shared.currentContext.getString(R.string.podcast_countries);
                case LANGUAGES:
                    return Shared.currentContext.getString(R.string.languages);
            }
            return "";
        }
    }

    private RadioManager() {

    }

    /**
     * Decodes the province's jpg from the Localidades asset folder; yields null when the asset
     * stream is missing or decoding throws, and the stream is closed in finally either way.
     */
    private Bitmap imageForLocal(String localidad) {
        String imageName = imageNameForLocal(localidad);
        if (imageName == null) {
            return null;
        }
        InputStream ims = Shared.inputStreamFromAsset("Localidades/" + imageName);
        if (ims != null) {
            try {
                Bitmap image = BitmapFactory.decodeStream(ims);
                return image;
            } catch (Exception ex) {
                Log.d("LOGO", "Error: " + ex.getLocalizedMessage());
            } finally {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String imageNameForLocal(String localidad) {
        // Builds the asset name after Shared.removeDiacriticalMarks, lower-casing and dropping
        // spaces and dots; for example "Sta. Cruz" becomes "stacruz.jpg".
        localidad = Shared.removeDiacriticalMarks(localidad).toLowerCase().replace(" ", "").replace(".", "");
        return localidad + ".jpg";
    }

    @Keep
    private void loadFavoriteFrequentRadios() {
        this.frequent_favorites.clear();
        if (frequent_favoritesIds.size() == 0) {
            return;
        }
        for (int i = frequent_favoritesIds.size() - 1; i >= 0; i--) {
            FavoriteReg id = frequent_favoritesIds.get(i);
            if (this.hashIdRadios.get(id.id) != null) {
                this.frequent_favorites.add(this.hashIdRadios.get(id.id));
            } else {
                this.frequent_favoritesIds.remove(i);
            }
        }
    }

    /**
     * Rebuilds both frequent lists from storage: the ids in stored (ascending) order, the stations
     * most-played first, as loadFavoriteFrequentRadios builds them. Entries whose station is
     * unknown are dropped from both lists.
     */
    private void loadFavoriteFrequents() {
        frequent_favoritesIds = new ArrayList<FavoriteReg>();
        frequent_favorites = new ArrayList<StationLogo>();
        ArrayList<JSONObject> array = (ArrayList<JSONObject>) Shared.loadOrderedCollection(Shared.preferencesFavoritesIdFrequent);
        if (array != null) {
            Gson decoded = new Gson();
            for (JSONObject obj : array) {
                // Each stored element is turned back into JSON text and Gson maps its id and count
                // keys onto the FavoriteReg fields of the same names.
                FavoriteReg reg = decoded.fromJson(obj.toString(), FavoriteReg.class);
                StationLogo r = this.hashIdRadios.get(reg.id);
                if (r != null) {
                    frequent_favoritesIds.add(reg);
                    // Inserting at the front reverses the stored ascending order, so the station
                    // list starts with the highest count.
                    frequent_favorites.add(0, r);
                }
            }
        }
        Log.d("FREQUENT", Shared.preferencesFavoritesIdFrequent + " - " + frequent_favoritesIds.size());
    }

    /**
     * Every stored id is kept in last_favoritesIds, but only ids found in hashIdRadios add a
     * station, so the two lists can differ in size when a stored station no longer exists.
     */
    private void loadFavoriteLast() {
        last_favorites = new ArrayList<StationLogo>();
        last_favoritesIds = new ArrayList<String>();
        ArrayList<String> array = (ArrayList<String>) Shared.loadOrderedCollection(Shared.preferencesFavoritesIdLast);
        if (array != null) {
            for (String id : array) {
                last_favoritesIds.add(id);
                StationLogo r = this.hashIdRadios.get(id);
                if (r != null) {
                    last_favorites.add(r);
                }
            }
        }
        Log.d("LAST", Shared.preferencesFavoritesIdLast + " - " + last_favoritesIds.size());
    }

    /**
     * First migrates the legacy set preference, then rebuilds favourites from stored ids, skipping
     * repeated ids and ids with no station, and marks each found station as favourite.
     * saveFixedFavorites writes the cleaned list back once, guarded by the fixed-favorites flag.
     */
    private void loadFavorites() {
        this.updateFavoritesPreferences();
        this.favoriteIds = new ArrayList<String>();
        this.favorites = new ArrayList<StationLogo>();
        this.favoritesAscendant = new ArrayList<StationLogo>();
        this.favoritesDescendant = new ArrayList<StationLogo>();
        ArrayList<String> array = (ArrayList<String>) Shared.loadOrderedCollection(Shared.preferencesFavoritesIdNew);
        for (String id : array) {
            if (!this.favoriteIdsContains(id)) {
                StationLogo r = this.hashIdRadios.get(id);
                if (r != null) {
                    this.favoriteIds.add(id);
                    this.favorites.add(this.hashIdRadios.get(id));
                    r.favorite = true;
                }
            }
        }
        this.updateSortedFavorites();
        this.saveFixedFavorites();
    }

    /**
     * Linear equals-based scan over favoriteIds.
     */
    private boolean favoriteIdsContains(String id) {
        for (String _id : this.favoriteIds) {
            if (_id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hash is never cleared, so entries persist across reloads. A duplicate stationId keeps
     * the last one put: locals win over internationals, which win over nationals.
     */
    private void loadIdsHash() {
        // Order sets precedence for a repeated stationId, because a later put overwrites an
        // earlier one.
        this.putRadiosInHash(this.nationals);
        this.putRadiosInHash(this.internationals);
        for (String key : this.localsKeys) {
            this.putRadiosInHash(this.locals.get(key));
        }
    }

    /**
     * Copies the stored province names in stored order; the list is left empty when nothing is
     * stored.
     */
    private void loadLocalFavorites() {
        this.localFavorites = new ArrayList<String>();
        ArrayList<String> array = (ArrayList<String>) Shared.loadOrderedCollection(Shared.preferencesLocalFavorites);
        if (array != null) {
            for (String local : array) {
                this.localFavorites.add(local);
            }
        }
    }

    /**
     * Pull-parses the catalogue into local lists and publishes them to the fields only at
     * END_DOCUMENT, so an exception before the end leaves the previous lists in place. Any
     * exception is logged and rethrown as a generic Exception.
     */
    private void processParsing(XmlPullParser parser) throws Exception {

        // Local lists shadow the fields of the same names; stations with a problem or temporary
        // warning are kept in separate lists until the end.
        ArrayList<StationLogo> nationals = new ArrayList<StationLogo>(), nationalsWithWarning = new ArrayList<StationLogo>();
        HashMap<String, ArrayList<StationLogo>> locals = new HashMap<String, ArrayList<StationLogo>>();
        HashMap<String, ArrayList<StationLogo>> localsWithWarning = new HashMap<String, ArrayList<StationLogo>>();
        ArrayList<StationLogo> internationals = new ArrayList<StationLogo>(), internationalsWithWarning = new ArrayList<StationLogo>();
        // Cleared first, so the ads held afterwards come only from this document.
        adRotator.clear();
        try {

            StationLogo radio = null;
            RadioCategory category = null;
            // Set true from the start of a provincia element until its first nombre is read, so
            // that nombre is taken as the province name; station nombre tags are consumed while
            // radio is non-null and never reach that branch.
            Boolean provincia = false;
            String nombreProvincia = null;
            int eventType = parser.getEventType();
            long currentTime = System.currentTimeMillis();
            // Latest colour components read from red, green and blue, as fractions that are scaled
            // to 0 to 255 when claro or oscuro closes.
            float r = 0, g = 0, b = 0;
            Log.d("LOADING", "EMPEZANDO CARGA DEL DOCUMENTO");
            currentTime = System.currentTimeMillis();
            while (true) {
                switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                        Log.d("LOADING", "TERMINADA CARGA DEL DOCUMENTO - " + (System.currentTimeMillis() - currentTime));
                        // On a reload, the previous lists are emptied in place, so anything still
                        // holding those list objects sees them empty. The null check skips this on
                        // the first load, when none of them has been built yet.
                        if (this.nationals != null) {
                            this.nationals.clear();
                            if (this.locals != null) {
                                for (ArrayList<StationLogo> array : this.locals.values()) {
                                    array.clear();
                                }
                                this.locals.clear();
                            }
                            this.internationals.clear();
                            this.allRadios.clear();
                        }
                        // Stations with a problem or temporary warning were collected apart and are appended after
                        // the regular ones, so they always sit at the end of the unsorted order.
                        nationals.addAll(nationalsWithWarning);
                        internationals.addAll(internationalsWithWarning);
                        // localsWithWarning only gets a key when the LOCAL branch also creates the
                        // same key in locals, so locals.get(province) is non-null here.
                        for (String province : localsWithWarning.keySet()) {
                            ArrayList<StationLogo> array = localsWithWarning.get(province);
                            locals.get(province).addAll(array);
                        }
                        currentTime = System.currentTimeMillis();
                        Log.d("LOADING", "EMPEZANDO CARGA DE ARRAYS");
                        allRadios = new ArrayList<StationLogo>();
                        // Premium users get custom stations at the front of each list. Walking the
                        // custom list backwards and inserting at 0 keeps its order: customs [A, B]
                        // insert B, then A, giving [A, B, ...].
                        if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                            ArrayList<CustomRadio> custons = CustomRadioManager.getInstance().getNationalRadios();
                            for (int i = custons.size() - 1; i >= 0 ; i--) {
                                CustomRadio radio1 = custons.get(i);
                                radio1.categoryName = Shared.currentContext.getResources().getString(R.string.nationals);
                                nationals.add(0, radio1);
                            }

                            custons = CustomRadioManager.getInstance().getInternationalRadios();
                            for (int i = custons.size() - 1; i >= 0 ; i--) {
                                CustomRadio radio1 = custons.get(i);
                                radio1.categoryName = Shared.currentContext.getResources().getString(R.string.internationals);
                                internationals.add(0, radio1);
                            }

                            // Only provinces present in the XML are asked for custom local
                            // stations.
                            for (String province : locals.keySet()) {
                                custons = CustomRadioManager.getInstance().getLocalRadios(province);
                                for (int i = custons.size() - 1; i >= 0 ; i--) {
                                    CustomRadio radio1 = custons.get(i);
                                    radio1.categoryName = Shared.currentContext.getResources().getString(R.string.locals) + " - " + province;
                                    locals.get(province).add(0, radio1);
                                }
                            }
                        }
                        // The new lists replace the fields only here, after all the additions
                        // above.
                        this.nationals = nationals;
                        this.locals = locals;
                        this.internationals = internationals;

                        allRadios.addAll(this.nationals);
                        for (String province : this.locals.keySet()) {
                            ArrayList<StationLogo> array = locals.get(province);
                            allRadios.addAll(array);
                        }

                        allRadios.addAll(this.internationals);
                        Log.d("LOADING", "TERMINADA CARGA DE ARRAYS - " + (System.currentTimeMillis() - currentTime));
                        // Must follow the assignments above, because loadPreferences sorts the new
                        // province keys and hashes the new stations.
                        this.loadPreferences();

                        // Non-premium users get the premium ad appended after the ads from the
                        // document.
                        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
                            adRotator.addPremiumAd();
                        }

                        currentTime = System.currentTimeMillis();
                        Log.d("LOADING", "EMPEZANDO CARGA DE LISTAS ORDENADAS");
                        // The sorted copies are rebuilt last so they include custom stations and
                        // the tail of stations with warnings.
                        this.sortList();
                        Log.d("LOADING", "TERMINADA CARGA DE LISTAS ORDENADAS - " + (System.currentTimeMillis() - currentTime));
                        // Receivers of kXMLLoaded find the lists, preferences and sorted copies
                        // already rebuilt.
                        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kXMLLoaded));
                        return;
                    case XmlPullParser.START_TAG:
                        // Section tags set the category that the following cadena elements are
                        // filed under.
                        String xmlTagName = parser.getName();
                        if ("nacionales".equals(xmlTagName)) {
                            Log.d("LOADING", "TERMINADA - " + (System.currentTimeMillis() - currentTime));
                            Log.d("LOADING", "NACIONALES");

                            currentTime = System.currentTimeMillis();
                            category = RadioCategory.NATIONAL;
                        } else if ("internacionales".equals(xmlTagName)) {
                            Log.d("LOADING", "TERMINADA - " + (System.currentTimeMillis() - currentTime));
                            Log.d("LOADING", "INTERNACIONALES");

                            currentTime = System.currentTimeMillis();
                            category = RadioCategory.INTERNATIONAL;
                        } else if ("locales".equals(xmlTagName)) {
                            Log.d("LOADING", "TERMINADA - " + (System.currentTimeMillis() - currentTime));
                            Log.d("LOADING", "LOCALES");

                            currentTime = System.currentTimeMillis();
                            category = RadioCategory.LOCAL;
                        } else if ("cadena".equals(xmlTagName)) {
                            // Starts a new station; the child tags fill it until the matching
                            // cadena END_TAG files it.
                            radio = new StationLogo();
                        } else if ("provincia".equals(xmlTagName)) {
                            provincia = true;
                        } else {
                            // While a station is open, child tags are station fields; otherwise
                            // they are global settings handled in the switch below.
                            if (radio != null) {
                                if ("id".equals(xmlTagName)) {
                                    // nextText reads the element's text and leaves the parser on
                                    // that element's END_TAG, so the following next() moves past
                                    // it.
                                    radio.stationId = parser.nextText();
                                } else if ("nombre".equals(xmlTagName)) {
                                    radio.stationName = parser.nextText();
                                    // The lower-cased name, after Shared.removeDiacriticalMarks,
                                    // is the key every name sort in this class compares.
                                    radio.normalizedName = Shared.removeDiacriticalMarks(radio.stationName.toLowerCase());
                                } else if ("imagen".equals(xmlTagName)) {
                                    radio.logoPath = parser.nextText();
                                } else if ("url".equals(xmlTagName)) {
                                    radio.streamUrl = parser.nextText();
                                } else if ("playeralt".equals(xmlTagName)) {
                                    // Flags are true only for the exact text "1"; values such as
                                    // "true" or " 1" give false.
                                    radio.usesAlternativePlayer = "1".equals(parser.nextText());
                                } else if ("anunciosinsertados".equals(xmlTagName)) {
                                    radio.setAdWarning("1".equals(parser.nextText()));
                                } else if ("avisoproblemas".equals(xmlTagName)) {
                                    radio.setProblemWarning("1".equals(parser.nextText()));
                                } else if ("avisotemporal".equals(xmlTagName)) {
                                    radio.setTemporaryWarning("1".equals(parser.nextText()));
                                } else if ("avisocast".equals(xmlTagName)) {
                                    radio.setCastWarning("1".equals(parser.nextText()));
                                } else if ("region".equals(xmlTagName)) {
                                    // A station with a region tag is added to that province's
                                    // locals list right away, whatever its category, so it can
                                    // also appear in nationals or internationals.
                                    String province = parser.nextText();
                                    if (!locals.containsKey(province)) {
                                        locals.put(province, new ArrayList<StationLogo>());
                                    }
                                    locals.get(province).add(radio);
                                }
                            } else {
                                // Global settings, read only when no station is open.
                                switch (xmlTagName) {
                                    case "nombre":
                                        // A nombre outside a station counts only right after a
                                        // provincia start tag; any other one is ignored.
                                        if (provincia) {
                                            nombreProvincia = parser.nextText();
                                            provincia = false;
                                        }
                                        break;
                                    case "anuncio":
                                        adRotator.addAd(parser.nextText());
                                        break;
                                    case "inter":
                                        // Only the exact value "AmazonBid" sets
                                        // AdManager.useAmazonBids, and only on the UI thread of a
                                        // current activity; with no activity the tag has no
                                        // effect.
                                        String inter = parser.nextText();
                                        if (inter.equals("AmazonBid")) {
                                            final Activity activity = Shared.currentActivity;
                                            if (activity != null) {
                                                activity.runOnUiThread(new java.lang.Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AdManager.useAmazonBids = true;
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                    case "avisostreamtheworld":
                                        streamTheWorld = "1".equals(parser.nextText());
                                        break;
                                    case "avisozeno":
                                        zeno = "1".equals(parser.nextText());
                                        break;
                                    case "fullandroid":
                                        pricePremium = parser.nextText();
                                        break;
                                    case "suscandroid":
                                        priceSubscriptionMonth = parser.nextText().replace(",", ".");
                                        break;
                                    case "suscandroidanual":
                                        // A value that does not parse as a float throws
                                        // NumberFormatException, which the outer catch turns into
                                        // a failed load of the whole document.
                                        priceSubscriptionYear = Float.parseFloat(parser.nextText().replace(",", "."));
                                        break;
                                    case "mensajead":
                                        adMessage = parser.nextText().trim();
                                        break;
                                    case "mensajeadvertencia":
                                        problemMessage = parser.nextText().trim();
                                        break;
                                    case "red":
                                        // Colour components are fractions; for example 0.5 later
                                        // becomes Math.round(127.5) = 128.
                                        r = Float.parseFloat(parser.nextText().trim());
                                        break;
                                    case "green":
                                        g = Float.parseFloat(parser.nextText().trim());
                                        break;
                                    case "blue":
                                        b = Float.parseFloat(parser.nextText().trim());
                                        break;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // END_TAG is where a finished station is filed and where colour blocks are
                        // applied.
                        String aux = parser.getName();
                        if ("cadena".equals(aux)) {
                            // Only NATIONAL, INTERNATIONAL and LOCAL are ever assigned here; a
                            // cadena before any section tag leaves category null, and switching on
                            // null throws, failing the parse.
                            switch (category) {
                                case NATIONAL:
                                    radio.categoryName = Shared.currentContext.getResources().getString(R.string.nationals);
                                    if (radio.hasProblemWarning() || radio.hasTemporaryWarning()) {
                                        nationalsWithWarning.add(radio);
                                    } else {
                                        nationals.add(radio);
                                    }
                                    break;
                                case INTERNATIONAL:
                                    radio.categoryName = Shared.currentContext.getResources().getString(R.string.internationals);
                                    if (radio.hasProblemWarning() || radio.hasTemporaryWarning()) {
                                        internationalsWithWarning.add(radio);
                                    } else {
                                        internationals.add(radio);
                                    }
                                    break;
                                case LOCAL:
                                    // Local stations are filed under the current province name.
                                    // Unlike the other categories, locals with a warning go into
                                    // localsWithWarning.
                                    radio.categoryName = Shared.currentContext.getResources().getString(R.string.locals) + " - " + nombreProvincia;
                                    if (!locals.containsKey(nombreProvincia)) {
                                        locals.put(nombreProvincia, new ArrayList<StationLogo>());
                                        localsWithWarning.put(nombreProvincia, new ArrayList<StationLogo>());
                                    }
                                    if (radio.hasProblemWarning() || radio.hasTemporaryWarning()) {
                                        localsWithWarning.get(nombreProvincia).add(radio);
                                    } else {
                                        locals.get(nombreProvincia).add(radio);
                                    }
                                    break;
                            }
                            // Clearing the station makes the following tags global settings again.
                            radio = null;
                        } else if ("provincia".equals(aux)) {
                            // Closing a province ends both the name and the flag, so local
                            // stations after it get a null province name.
                            nombreProvincia = null;
                            provincia = false;
                        } else if ("claro".equals(aux)) {
                            // Applies the latest colour components as opaque ARGB; for example
                            // r=1, g=0.5, b=0 gives argb(255, 255, 128, 0).
                            this.lightColorButton = Color.argb(255, Math.round(255 * r), Math.round(255 * g), Math.round(255 * b));
                        } else if ("oscuro".equals(aux)) {
                            this.darkColorButton = Color.argb(255, Math.round(255 * r), Math.round(255 * g), Math.round(255 * b));
                        }
                        break;
                }
                // The loop ends only through the END_DOCUMENT return or an exception.
                eventType = parser.next();
            }
        } catch (Exception ex) {
            // The thrown exception carries only a fixed message; the original cause appears only
            // in the log and stack trace.
            Log.d("ANDROIDAUTO", "Excepción: " + ex.getMessage());
            ex.printStackTrace();
            throw new Exception("No ha podido cargarse el XML");
        }
    }

    /**
     * put overwrites, so for a repeated stationId the station from the list added last wins.
     */
    private void putRadiosInHash(ArrayList<StationLogo> array) {
        for (StationLogo radio : array) {
            this.hashIdRadios.put(radio.stationId, radio);
        }
    }

    /**
     * Persists only the ids, in the user's unsorted order.
     */
    private void saveFavorites() {
        Shared.saveOrderedCollection(this.favoriteIds, Shared.preferencesFavoritesIdNew);
    }

    /**
     * Runs the write only the first time, recording the fixed-favorites flag before saving.
     */
    private void saveFixedFavorites() {
        if (!Shared.preferences().getBoolean("fixed-favorites", false)) {
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putBoolean("fixed-favorites", true);
            editor.commit();
            this.saveFavorites();
        }
    }

    @Keep
    private void saveFrequentFavorites() {
        Collections.sort(this.frequent_favoritesIds, new Comparator<FavoriteReg>() {
            @Override
            public int compare(FavoriteReg v1, FavoriteReg v2) {
                return v1.count - v2.count;
            }
        });
        this.loadFavoriteFrequentRadios();
        Shared.saveFavoriteFrequentCollection(this.frequent_favoritesIds, Shared.preferencesFavoritesIdFrequent);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadFavoriteFrequents();
            }
        }, 2000);
    }

    @Keep
    private void saveLastFavorites() {
        // Keeps only the 15 newest entries by removing from the end; with 17 ids, indices 16 and
        // 15 go. Matching stations are removed from last_favorites by object.
        if (this.last_favoritesIds.size() > 15) {
            for (int i = this.last_favoritesIds.size() - 1; i >= 15; i--) {
                String id = this.last_favoritesIds.get(i);
                this.last_favoritesIds.remove(i);
                StationLogo r = this.hashIdRadios.get(id);
                if (r != null) {
                    this.last_favorites.remove(r);
                }
            }

        }
        // As with the frequent list, both recent lists are rebuilt from storage 2 seconds later on
        // the Timer's thread.
        Shared.saveOrderedCollection(this.last_favoritesIds, Shared.preferencesFavoritesIdLast);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadFavoriteLast();
            }
        }, 2000);
    }

    private void saveLocalFavorites() {
        Shared.saveOrderedCollection(this.localFavorites, Shared.preferencesLocalFavorites);
    }

    /**
     * Copies a successfully parsed file to the cache location unless it is already there; a copy
     * error is only logged.
     */
    private void saveToLocalXML(String cachePath) {
        try {
            File sourceFile = new File(cachePath);
            File destinationFile = new File(Shared.xmlPath());
            if (!sourceFile.getAbsolutePath().equals(destinationFile.getAbsolutePath())) {
                Shared.copyFile(sourceFile, destinationFile);
            }
        } catch (Exception ex) {
            Log.d("XML", "XML ERROR: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Ascending order uses a Spanish collator on normalizedName, which is the lower-cased name with
     * diacritics removed. Descending order is the exact reverse of ascending.
     */
    private void sortList() {
        Locale locale = new Locale("es", "ES");
        // One Spanish-locale collator serves every comparator below.
        final Collator collator = Collator.getInstance(locale);


        this.nationalsAscendant = new ArrayList<StationLogo>(this.nationals);
        Collections.sort(this.nationalsAscendant, new Comparator<StationLogo>() {
            @Override
            public int compare(StationLogo o1, StationLogo o2) {

                return collator.compare(o1.normalizedName, o2.normalizedName);
            }
        });

        // Collections.sort is stable, so stations with equal names keep their document order in
        // ascending and appear reversed in descending.
        this.nationalsDescendant = new ArrayList<StationLogo>(this.nationalsAscendant);
        Collections.reverse(this.nationalsDescendant);

        this.internationalsAscendant = new ArrayList<StationLogo>(this.internationals);
        Collections.sort(this.internationalsAscendant, new Comparator<StationLogo>() {
            @Override
            public int compare(StationLogo o1, StationLogo o2) {
                return collator.compare(o1.normalizedName, o2.normalizedName);
            }
        });

        this.internationalsDescendant = new ArrayList<StationLogo>(this.internationalsAscendant);
        Collections.reverse(this.internationalsDescendant);

        // Each province gets its own sorted copy; the lists in locals keep document order.
        this.localsAscendant = new HashMap<String, ArrayList<StationLogo>>();
        for (String province : this.locals.keySet()) {
            ArrayList<StationLogo> emisoras = new ArrayList<StationLogo>(this.locals.get(province));
            Collections.sort(emisoras, new Comparator<StationLogo>() {
                @Override
                public int compare(StationLogo o1, StationLogo o2) {
                    return collator.compare(o1.normalizedName, o2.normalizedName);

                }
            });

            this.localsAscendant.put(province, emisoras);
        }

        this.localsDescendant = new HashMap<String, ArrayList<StationLogo>>();
        for (String province : this.localsAscendant.keySet()) {
            ArrayList<StationLogo> emisoras = new ArrayList<StationLogo>(this.localsAscendant.get(province));
            Collections.reverse(emisoras);
            this.localsDescendant.put(province, emisoras);
        }
    }

    /**
     * Returns a sorted copy and leaves the input list untouched.
     */
    private ArrayList<StationLogo> sortListAscendant(ArrayList<StationLogo> list) {
        Locale locale = new Locale("es", "ES");

        ArrayList<StationLogo> arrayReturn = new ArrayList<StationLogo>(list);
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(arrayReturn, new Comparator<StationLogo>() {
            @Override
            public int compare(StationLogo o1, StationLogo o2) {

                return collator.compare(o1.normalizedName, o2.normalizedName);
            }
        });

        return arrayReturn;
    }

    private ArrayList<StationLogo> sortListDescendant(ArrayList<StationLogo> list) {
        Locale locale = new Locale("es", "ES");

        ArrayList<StationLogo> arrayReturn = new ArrayList<StationLogo>(list);

        final Collator collator = Collator.getInstance(locale);
        Collections.sort(arrayReturn, new Comparator<StationLogo>() {
            @Override
            public int compare(StationLogo o1, StationLogo o2) {

                // Descending here swaps the compare arguments instead of reversing, so stations
                // with equal names keep their original relative order, unlike sortList's
                // descending lists.
                return collator.compare(o2.normalizedName, o1.normalizedName);
            }
        });

        return arrayReturn;
    }

    /**
     * Sorts province names with a default-locale collator at PRIMARY strength after NFD
     * normalisation, which ignores accent and case differences. Names that compare equal collapse
     * in the TreeSet, so "Ávila" and "avila" leave only the first one added. The favourite-first
     * list is then rebuilt.
     */
    private void sortLocalsKeys() {
        Comparator<String> comparator = new Comparator<String>() {
            public int compare(String string1, String string2) {
                String word1 = Normalizer.normalize(string1, Normalizer.Form.NFD);
                String word2 = Normalizer.normalize(string2, Normalizer.Form.NFD);
                // A new collator is created on every comparison.
                Collator collator = java.text.Collator.getInstance();
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(word1, word2);
            }
        };

        Set setNodes = new TreeSet(comparator);
        setNodes.addAll(this.locals.keySet());

        this.localsKeys = new ArrayList<String>();
        for (Object value : setNodes) {
            this.localsKeys.add((String) value);
        }

        this.loadLocalKeysWithFavorites();
    }

    /**
     * One-time migration from the legacy unordered string set to the ordered collection; the order
     * of a Set is not defined, so migrated favourites come out in arbitrary order. Writing null
     * then removes the old key, so the migration does not run again.
     */
    private void updateFavoritesPreferences() {
        Set<String> ids = Shared.preferences().getStringSet(Shared.preferencesFavoritesId, null);
        if (ids != null) {
            ArrayList<String> favoriteIds = new ArrayList<String>();
            for (String name : ids) {
                favoriteIds.add(name);
            }
            Shared.saveOrderedCollection(favoriteIds, Shared.preferencesFavoritesIdNew);

            //Reseteamos preferencia anterior
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putStringSet(Shared.preferencesFavoritesId, null);
            editor.commit();
        }

    }

    /**
     * Moves a single legacy favourite province into the ordered list, then removes the old string
     * key.
     */
    private void updateLocalFavoritesPreferences() {

        String idFavoriteLocal = Shared.preferences().getString(Shared.preferencesFavoriteLocal, null);

        if (idFavoriteLocal != null) {
            ArrayList<String> localFavorites = new ArrayList<String>();
            localFavorites.add(idFavoriteLocal);
            Shared.saveOrderedCollection(localFavorites, Shared.preferencesLocalFavorites);

            //Reseteamos preferencia anterior
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putString(Shared.preferencesFavoriteLocal, null);
            editor.commit();
        }
    }

    /**
     * Both sorted copies are rebuilt from favorites, so they must be refreshed after every change
     * to it.
     */
    private void updateSortedFavorites() {
        this.favoritesAscendant = this.sortListAscendant(this.favorites);
        this.favoritesDescendant = this.sortListDescendant(this.favorites);
    }

    /**
     * Calls toggleLocalFavorite only when the province is absent, so it can add but never remove.
     */
    public void addLocalFavoriteIfNotExists(String local) {
        if (this.localFavorites.indexOf(local) == -1) {
            this.toggleLocalFavorite(local);
        }
    }

    /**
     * Marks each station favourite and appends it to both aligned lists in the given order, then
     * persists, rebuilds the sorted copies, refreshes the player indicators and broadcasts
     * kFavoriteChanged.
     */
    public void appendFavorites(ArrayList<StationLogo> radios) {
        for (StationLogo radio : radios) {
            radio.favorite = true;
            this.favoriteIds.add(radio.stationId);
            this.favorites.add(radio);
        }
        this.saveFavorites();
        this.updateSortedFavorites();
        if(RadioPlayer.getInstance() != null) {
            RadioPlayer.getInstance().updateIndicators();
        }
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kFavoriteChanged));
    }

    /**
     * Counts calls while no favourite province has been chosen. When the stored count is already
     * 3, the next call computes 4, which is greater than 3, and saveFavorteLocal(null) marks the
     * choice as made, so later calls return at the first check.
     */
    public void countFavoriteLocalNotSelected() {
        SharedPreferences preferences = Shared.preferences();
        if (preferences.getBoolean(Shared.preferencesFavoriteLocalSelected, false)) {
            return;
        }

        int countFavoriteLocalNotSelected = preferences.getInt(Shared.preferencesCountFavoriteLocalNotSelected, 0);
        countFavoriteLocalNotSelected++;
        if (countFavoriteLocalNotSelected > 3) {
            this.saveFavorteLocal(null);
        } else {
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putInt(Shared.preferencesCountFavoriteLocalNotSelected, countFavoriteLocalNotSelected);
            editor.commit();
        }

    }

    /**
     * Bounds are checked against whichever list the current favourites sort order selects.
     */
    public StationLogo getFavoriteFromPosition(int position) {
        // Out-of-range positions, or a sort order with no list, give null instead of throwing.
        if (position >= 0 && position < this.getFavoriteList().size()) {
            return this.getFavoriteList().get(position);
        }
        return null;
    }

    /**
     * For LOCAL, info is the province key. A position outside the chosen list throws
     * IndexOutOfBoundsException, and categories other than the four handled give null.
     */
    public StationLogo getRadioForCategory(RadioCategory category, String info, int position) {

        // An unrecognised sort order falls through to the next case
        switch (category) {
            case LOCAL:
                switch (AppSettings.getInstance().getStationSortOrder().value) {
                    case 0:
                        return this.locals.get(info).get(position);
                    case 1:
                        return this.localsAscendant.get(info).get(position);
                    case 2:
                        return this.localsDescendant.get(info).get(position);
                }

            case INTERNATIONAL:
                switch (AppSettings.getInstance().getStationSortOrder().value) {
                    case 0:
                        return this.internationals.get(position);
                    case 1:
                        return this.internationalsAscendant.get(position);
                    case 2:
                        return this.internationalsDescendant.get(position);
                }

            case NATIONAL:
                switch (AppSettings.getInstance().getStationSortOrder().value) {
                    case 0:
                        return this.nationals.get(position);
                    case 1:
                        return this.nationalsAscendant.get(position);
                    case 2:
                        return this.nationalsDescendant.get(position);
                }

            case FAVORITE:
                switch (AppSettings.getInstance().getFavoritesSortOrder().value) {
                    case 0:
                        return this.favorites.get(position);
                    case 1:
                        return this.favoritesAscendant.get(position);
                    case 2:
                        return this.favoritesDescendant.get(position);
                }
                break;
        }
        return null;
    }

    /**
     * Linear search over nationals, then internationals, then provinces in localsKeys order,
     * returning the first id match; for a repeated id this can pick a different station than
     * hashIdRadios, where locals win.
     */
    public StationLogo getRadioWithId(String id) {

        if (this.nationals != null) {
            for (StationLogo radio : this.nationals) {
                if (radio.stationId.equals(id)) {
                    return radio;
                }
            }
        }

        if (this.internationals != null) {
            for (StationLogo radio : this.internationals) {
                if (radio.stationId.equals(id)) {
                    return radio;
                }
            }
        }

        if (this.localsKeys != null && this.locals != null) {
            for (String local : this.localsKeys) {
                for (StationLogo radio : this.locals.get(local)) {
                    if (radio.stationId.equals(id)) {
                        return radio;
                    }
                }
            }
        }


        return null;
    }

    public StationLogo getRadioWithName(String name) {
        if (this.allRadios != null) {
            // Case-insensitive substring match on the trimmed query, returning the first station
            // in allRadios order; for example "ser" matches "Cadena SER". A query that is empty
            // after trimming matches the first station.
            name = name.toUpperCase().trim();
            for (StationLogo radio : this.allRadios) {
                if (radio.stationName.toUpperCase().contains(name)) {
                    return radio;
                }
            }
        }

        return null;
    }

    public int indexOfRadioFavorite(StationLogo radio) {
        // Position within the favourites list the current sort order selects, or -1 when the
        // station is absent or the sort order selects no list.
        ArrayList<StationLogo> list = this.getFavoriteList();
        if (list == null) {
            return -1;
        }
        return list.indexOf(radio);
    }

    public boolean isLocalFavorite(String provincia) {
        return (this.localFavorites.indexOf(provincia) > -1);
    }

    /**
     * Walks the favourites from last to first, moving each to the front, so the front ends in
     * localFavorites order. localsKeys [A, B, C] with favourites [C, B] gives [B, A, C], then [C,
     * B, A]. Favourites not among the keys are ignored.
     */
    public void loadLocalKeysWithFavorites() {
        this.localsKeysWithFavorite = new ArrayList<String>(this.localsKeys);
        if (this.localFavorites.size() > 0) {
            for (int i = this.localFavorites.size() - 1; i >= 0; i--) {
                String favoriteLocal = this.localFavorites.get(i);
                for (int n = 0; n < this.localsKeysWithFavorite.size(); n++) {
                    if (this.localsKeysWithFavorite.get(n).equals(favoriteLocal)) {
                        this.localsKeysWithFavorite.remove(n);
                        this.localsKeysWithFavorite.add(0, favoriteLocal);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prefers the cached file and otherwise parses the bundled asset. A failed cache parse deletes
     * that file and calls back here, which then finds no cache and uses the asset. If the asset
     * fails too, kXMLLoaded is still broadcast, so receivers are notified even though nothing was
     * loaded.
     */
    public void loadLocalXML() {
        File cacheXMLFile = new File(Shared.xmlPath());
        if (cacheXMLFile.exists()) {
            this.parseXML(cacheXMLFile.getAbsolutePath());
        } else {
            try {
                AssetFileDescriptor afd = Shared.currentContext.getAssets().openFd("XML/" + Shared.currentContext.getString(R.string.xml_path));
                this.parseXML(afd.createInputStream());
            } catch (Exception ex) {
                Log.d("XML", "Error al cargar el XML local: " + ex.getLocalizedMessage());
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kXMLLoaded));
            }
        }
    }

    /**
     * Order matters: local favourites are needed by sortLocalsKeys, which rebuilds the
     * favourite-first keys; localsKeys is iterated by loadIdsHash; and the hash must be filled
     * before favourites, frequents and recents resolve their ids.
     */
    public void loadPreferences() {
        this.loadLocalFavorites();
        this.sortLocalsKeys();
        this.loadIdsHash();
        this.loadFavorites();
        this.loadFavoriteFrequents();
        this.loadFavoriteLast();
    }

    /**
     * Moves a station between positions of the unsorted list in both aligned lists and persists,
     * even when start equals end. For example, ids [a, b, c] with move(0, 2) remove a to give [b,
     * c], then insert at 2 to give [b, c, a]. Negative positions are ignored; too large ones
     * throw.
     */
    public void moveFavorite(int start, int end) {
        if (start < 0 || end < 0) {
            return;
        }

        StationLogo favorite = this.favorites.get(start);
        if (start != end) {
            this.favorites.remove(start);
            this.favorites.add(end, favorite);
            this.favoriteIds.remove(start);
            this.favoriteIds.add(end, favorite.stationId);
        }

        this.saveFavorites();

        System.out.println("Desde: " + start + " Hasta: " + end + "ids: " + this.favoriteIds);
    }

    /**
     * On success the parsed file is also copied to the cache path, unless it already is that path.
     * Any failure deletes the broken file and falls back to loadLocalXML.
     */
    public void parseXML(String path) {
        try {
            File cacheXMLFile = new File(path);
            FileInputStream xmlStream = new FileInputStream(cacheXMLFile);
            this.parseXML(xmlStream);
            this.saveToLocalXML(path);
        } catch (Exception ex) {
            new File(path).delete();
            this.loadLocalXML();
        }
    }


    /**
     * Clears every station's favourite flag before emptying the lists, so the stations no longer
     * report themselves as favourites.
     */
    public void removeAllFavorites() {

        for (StationLogo _radio : this.favorites) {
            _radio.favorite = false;
        }

        this.favoriteIds.clear();
        this.favorites.clear();
        this.saveFavorites();
        if(RadioPlayer.getInstance() != null) {
            RadioPlayer.getInstance().updateIndicators();
        }
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kFavoriteChanged));
        this.updateSortedFavorites();
    }

    /**
     * Toggles rather than removes, so the station must currently be a favourite. With
     * dontShowFavoriteAlert set it toggles at once; otherwise a confirmation dialog runs callback
     * on yes and cancelCallback on no. The checkbox writes its preference as soon as it changes,
     * even if the user then picks no.
     */
    public void removeFavoriteWithAlert(StationLogo radio, Runnable callback, Runnable cancelCallback) {
        if (Shared.preferences().getBoolean("dontShowFavoriteAlert", false)) {
            this.toggleFavorite(radio);
            callback.run();
            return;
        }
        View view = View.inflate(Shared.currentContext, R.layout.alert_no_more_ask, null);
        CheckBox checkBox = view.findViewById(R.id.chckAlertNoMoreAsk);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = Shared.preferencesEditor();
                editor.putBoolean("dontShowFavoriteAlert", b);
                editor.commit();
            }
        });
        new AlertDialog.Builder(Shared.currentActivity)
                .setView(view)
                .setTitle("Eliminar favorito")
                .setMessage("¿Deseas eliminar " + radio.stationName + " de la lista de favoritos?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        toggleFavorite(radio);
                        callback.run();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelCallback.run();
                    }
                }).show();
    }

    /**
     * Stores or removes the single favourite-province key and always marks the choice as made,
     * which stops countFavoriteLocalNotSelected; a non-null province is also added to the ordered
     * list if it is missing.
     */
    public void saveFavorteLocal(String local) {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        if (local != null) {
            editor.putString(Shared.preferencesFavoriteLocal, local);
        } else {
            editor.remove(Shared.preferencesFavoriteLocal);
        }
        //Hemos cambiado la preferencia
        editor.putBoolean(Shared.preferencesFavoriteLocalSelected, true);
        editor.commit();

        if (local != null) {
            this.addLocalFavoriteIfNotExists(local);
        }
    }

    public void toggleFavorite(StationLogo radio) {
        // Flips the flag first; when the station is now a favourite and not yet listed it is
        // appended, otherwise it is removed at its favoriteIds index, which is also its favorites
        // index by alignment.
        radio.favorite = !radio.favorite;
        if (radio.favorite && !this.favoriteIdsContains(radio.stationId)) {
            this.favoriteIds.add(radio.stationId);
            this.favorites.add(radio);
        } else {
            int index = this.getFavoriteIdIndex(radio.stationId);
            if (index > -1) {
                this.favoriteIds.remove(index);
                this.favorites.remove(index);
            }
        }

        this.saveFavorites();
        this.updateSortedFavorites();
        if(RadioPlayer.getInstance() != null) {
            RadioPlayer.getInstance().updateIndicators();
        }
        Intent intent = new Intent(Shared.kFavoriteChanged);
        // The broadcast carries the station id as the "id" extra, unlike the broadcasts from
        // appendFavorites and removeAllFavorites.
        intent.putExtra("id", radio.stationId);
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
    }

    /**
     * Adds or removes the province, then rebuilds the favourite-first keys and persists the list.
     */
    public void toggleLocalFavorite(String local) {
        int index = this.localFavorites.indexOf(local);
        if (index > -1) {
            this.localFavorites.remove(index);
        } else {
            this.localFavorites.add(local);
        }

        this.loadLocalKeysWithFavorites();
        this.saveLocalFavorites();
    }

    /**
     * Called per play: a new counter starts at 0 and becomes 1, and the counters are re-sorted and
     * saved. The station is then moved to the front of the recent lists, and saveLastFavorites
     * trims them to 15.
     */
    public void updateFrequentLastFavorites(StationLogo radio) {
        FavoriteReg reg = this.filterFavoriteReg(radio.stationId, null);
        if (reg == null) {
            reg = new FavoriteReg();
            reg.id = radio.stationId;
            reg.count = 0;
            this.frequent_favoritesIds.add(reg);
        }
        reg.count++;
        this.saveFrequentFavorites();

        int index = this.last_favorites.indexOf(radio);
        if (index >= 0) {
            this.last_favoritesIds.remove(index);
            this.last_favorites.remove(index);
        }
        this.last_favoritesIds.add(0, radio.stationId);
        this.last_favorites.add(0, radio);
        this.saveLastFavorites();
    }

    /**
     * Returns the first counter whose id equals the given id, or null.
     */
    private FavoriteReg filterFavoriteReg(String id, Integer count) {
        for (int i = 0; i <= frequent_favoritesIds.size() - 1; i++) {
            FavoriteReg r = frequent_favoritesIds.get(i);
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Index of the id in favoriteIds, or -1; by alignment it is also the station's index in
     * favorites.
     */
    private int getFavoriteIdIndex(String id) {
        int index = -1;
        for (int i = 0; i < this.favoriteIds.size(); i++) {
            String _id = this.favoriteIds.get(i);
            if (_id.equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sort-order values 0, 1 and 2 select the unsorted, ascending and descending favourites; any
     * other value gives null.
     */
    private ArrayList<StationLogo> getFavoriteList() {

        switch (AppSettings.getInstance().getFavoritesSortOrder().value) {
            case 0:
                return this.favorites;
            case 1:
                return this.favoritesAscendant;
            case 2:
                return this.favoritesDescendant;
        }
        return null;
    }

    public static RadioManager getInstance() {
        return ourInstance;
    }

    /**
     * Synchronized, so two parses on this instance cannot interleave. The reader uses the platform
     * default charset, and the stream is handed straight to processParsing.
     */
    public synchronized void parseXML(FileInputStream inputStream) throws Exception {
        this.isLoading = true;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new InputStreamReader(inputStream));

        this.processParsing(parser);
        this.isLoading = false;
    }

    /**
     * Play counter for one station id; toJSON writes the same id and count keys that Gson reads
     * back in loadFavoriteFrequents, and returns null if building the JSON throws.
     */
    @Keep
    public static class FavoriteReg {
        String id;
        int count;

        public JSONObject toJSON() {
            try {
                JSONObject object = new JSONObject();
                object.put("id", this.id);
                object.put("count", this.count);
                return object;
            } catch (Exception ex) {
                return null;
            }
        }
    }


}
