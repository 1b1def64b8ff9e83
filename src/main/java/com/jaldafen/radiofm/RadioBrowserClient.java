/*
 * Fetches and caches countries, languages and their stations from a radio directory web API, and
 * keeps the user's favorites at the front of the lists that are shown. A single lazily created
 * instance holds all state. loadCountries and loadLanguages must succeed before findCountry,
 * findLanguage, the visible lists or the station loaders have data to use. Each loader answers
 * from its cache when that cache is not empty; otherwise it sends a Volley GET and reports through
 * a ResultCallback. A failed request or parse sets apiFailed, which moves later requests from the
 * fixed base URL to a random server resolved from the API host name on a background thread.
 */
package com.jaldafen.radiofm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioBrowserClient {

    /**
     * Lazily created by getInstance; the constructor is public as well, so another instance would
     * have its own caches and favorites.
     */
    private static RadioBrowserClient instance;
    /**
     * Host name whose addresses fetchServerAddresses resolves into serverUrls; it is used only
     * after apiFailed is set.
     */
    private String apiHost = "all.api.radio-browser.info";

    private ArrayList serverUrls = new ArrayList();
    private String logTag = "BROWSER";

    private Thread loaderThread;

    /**
     * All allowed countries, sorted by display name once loaded; a non-empty list counts as
     * loaded, so loadCountries sends no further request.
     */
    private ArrayList countries = new ArrayList();
    /**
     * Maps API language names to the display names read from the idiomas.json asset; a language
     * without an entry here is dropped when languages are parsed.
     */
    private HashMap languageNames = new HashMap();
    private ArrayList languages = new ArrayList();

    /**
     * Country codes in the order the user added them; this order decides the order of favorites at
     * the top of visibleCountries.
     */
    public ArrayList favoriteCountries = new ArrayList();
    /**
     * Same objects as countries, with favorites moved to the front; refreshVisibleCountries clears
     * and refills this list in place, so a holder of the list sees each refresh.
     */
    private ArrayList visibleCountries = new ArrayList();

    public ArrayList favoriteLanguages = new ArrayList();
    private ArrayList visibleLanguages = new ArrayList();

    /**
     * Set by any request or parse failure and not cleared here; once true, resolveBaseUrl always
     * picks a random resolved server.
     */
    private boolean apiFailed = false;
    /**
     * When true, stored favorites are replaced by fixed default lists at load time.
     */
    private boolean useDefaults = false;

    /**
     * Exact, case-sensitive country codes that loadCountries skips.
     */
    private ArrayList blockedCountryCodes = new ArrayList(Arrays.asList("AQ", "AG", "BJ", "BN", "BI", "KP", "DM", "SZ", "GU", "GG", "GY", "IM", "CK", "FK", "TC", "VI", "JE", "LS", "MO", "KN", "PM", "SH", "SC", "SD", "SS", "TJ", "IO", "TG", "TO", "VU", "WF"));
    /**
     * Lowercase substrings that exclude a station by name, so partial words match too.
     */
    private ArrayList blockedTerms = new ArrayList(Arrays.asList("porn", "sex", "adult", "erotic"));


    // CLASES ANIDADAS

    public abstract static class ResultCallback implements Runnable {
        /**
         * Null on success, or a message describing the failure; it is always set just before run()
         * is called.
         */
        public String errorMessage = null;
    }

    public static class Country {

        /**
         * Two-letter region code from the API's "name" field, also used as the favorite key and in
         * station URLs.
         */
        public String name;
        public String displayName;

        /**
         * Shared by every Country, so each displayName is in Spanish whatever the device language.
         */
        private static transient Locale displayLocale = new Locale.Builder().setLanguage("es").build();
        /**
         * Cache filled by loadCountryStations; a non-empty list stops any further request for this
         * country.
         */
        public transient ArrayList stations = new ArrayList();

        /**
         * Count reported by the country list endpoint; it is not checked against the stations
         * actually loaded.
         */
        public int stationCount;

        public Country(String countryName, int count) {
            name = countryName;
            // Builds a region-only Locale from the code and asks for its country name in Spanish;
            // an unknown code yields the code itself or an empty name, depending on the platform.
            displayName = new Locale.Builder().setRegion(countryName).build().getDisplayCountry(displayLocale);
            stationCount = count;
        }
    }

    /**
     * Inner, not static, so each Language is tied to the client instance that created it.
     */
    public class Language {

        public String name;
        public String displayName;
        /**
         * Cache filled by loadLanguageStations; a non-empty list stops any further request.
         */
        public transient ArrayList stations = new ArrayList();

        public Language(String languageName, String languageDisplayName) {
            name = languageName;
            displayName = languageDisplayName;
        }

    }

    public static class CountryStation extends Station {

        /**
         * Draws nothing into the view; callers that need an image use loadBitmap instead.
         */
        @Override
        public void loadInto(ImageView destination) {
        }

        @Override
        public Bitmap loadBitmap() {
            // Needs Shared.currentContext to be set before the call; every country station gets
            // the same bundled country icon.
            return BitmapFactory.decodeResource(Shared.currentContext.getResources(), R.drawable.ic_country_default);
        }

    }

    public static class LanguageStation extends Station {

        @Override
        public void loadInto(ImageView destination) {
        }

        @Override
        public Bitmap loadBitmap() {
            // Same as CountryStation but with the bundled language icon.
            return BitmapFactory.decodeResource(Shared.currentContext.getResources(), R.drawable.ic_language_default);
        }

    }



    // CONSTRUCTOR Y PROPIEDADES

    public RadioBrowserClient() {
        // Names must be loaded before any languages are parsed, because parseLanguages keeps only
        // languages found in languageNames.
        loadLanguageNames();
        // Starts resolution at once so servers may be ready if the fixed URL fails later; this
        // returns before any address is known.
        fetchServerAddresses();

        loadFavoriteCountries();
        loadFavoriteLanguages();
    }

    private void loadFavoriteLanguages() {
        // A null result, meaning nothing was saved, leads to an empty list; the saved collection
        // is copied into a new ArrayList either way.
        ArrayList savedLanguages = (ArrayList)Shared.loadOrderedCollection(Shared.preferencesLanguageFavorites);
        if (savedLanguages != null) {
            favoriteLanguages = new ArrayList(savedLanguages);
        }
        else {
            favoriteLanguages = new ArrayList();
        }
        if (this.useDefaults) {
            favoriteLanguages = new ArrayList(Arrays.asList("italian", "japanese"));
        }
    }

    private void saveFavoriteCountries() {
        Shared.saveOrderedCollection(favoriteCountries, Shared.preferencesCountriesFavorites);
    }

    private void saveFavoriteLanguages() {
        Shared.saveOrderedCollection(favoriteLanguages, Shared.preferencesLanguageFavorites);
    }

    /**
     * Returns true only when the code is not in blockedCountryCodes; null or unknown codes are
     * allowed.
     */
    private boolean isCountryAllowed(String countryCode) {
        boolean flag = false;
        boolean hasCode = blockedCountryCodes.contains(countryCode);

        if (hasCode == false) {
            flag = true;
        }
        return flag;
    }

    /**
     * Lowercases the name and rejects it on the first blocked substring. For example, "Essex FM"
     * becomes "essex fm", which contains "sex", so that station is excluded. The default locale is
     * used for lowercasing.
     */
    private boolean isStationAllowed(String stName) {
        boolean stFlag = true;
        String nameFormatted = stName.toLowerCase();
        Iterator iterator = blockedTerms.iterator();

        while (iterator.hasNext()) {
            String cToBlock = (String) iterator.next();
            if (nameFormatted.contains(cToBlock)) {
                stFlag = false;
                break;
            }
        }
        return stFlag;
    }

    private String resolveBaseUrl() {
        // Used while apiFailed is false; after a failure the random server path replaces it.
        String fullUrl = "https://api.tuner-proxy.example/radiobrowser";
        if (this.apiFailed) {
            // May be null when no server has been resolved yet, and callers then report a "no
            // URLs" error to their callback.
            fullUrl = randomServerUrl();
        }
        return fullUrl;
    }

    public static RadioBrowserClient getInstance() {
        if (instance == null) {
            instance = new RadioBrowserClient();
        }
        return instance;
    }

    /**
     * With three resolved servers, nextInt(3) picks index 0 to 2, and "/json" is appended to that
     * base. When the list is empty, a new resolution is started in the background and null is
     * returned for this call, so only a later call can use the result.
     */
    private String randomServerUrl() {
        String requestUrl = null;
        if (serverUrls.isEmpty()) {
            fetchServerAddresses();
        } else {
            requestUrl = (String) serverUrls.get(new Random().nextInt(serverUrls.size())) + "/json";
        }
        return requestUrl;
    }

    private void fetchServerAddresses() {
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // Clears first, so a failed lookup leaves no servers and a later
                        // randomServerUrl starts another resolution.
                        serverUrls.clear();
                        InetAddress[] addresses = InetAddress.getAllByName(apiHost);
                        for (InetAddress add: addresses) {
                            // Uses the reverse-lookup name of each address, which falls back to
                            // the IP text if no name is found.
                            serverUrls.add("https://" + add.getCanonicalHostName());
                        }

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    Log.d(logTag, "Error: " + e.getLocalizedMessage());
                }
            }
        });
        loaderThread.start();
    }

    private void refreshVisibleCountries() {
        visibleCountries.clear();
        visibleCountries.addAll(countries);
        // Walks favorites from last to first and moves each match to index 0, so the first
        // favorite ends on top. For example, favorites [UA, PT] over [AR, PT, UA] give [PT, AR,
        // UA] and then [UA, PT, AR]. A favorite code with no loaded country is skipped.
        for (int i = favoriteCountries.size() - 1; i >= 0; i--) {
            String favoriteName = (String) favoriteCountries.get(i);
            for (int x = 0; x < visibleCountries.size(); x++) {
                Country country = (Country) visibleCountries.get(x);
                if (favoriteName.equals(country.name)) {
                    visibleCountries.remove(x);
                    visibleCountries.add(0, country);
                    break;
                }
            }
        }
    }

    private void loadFavoriteCountries() {
        // This local list shadows the countries field; it holds the saved favorite codes, not
        // Country objects.
        ArrayList countries = (ArrayList)Shared.loadOrderedCollection(Shared.preferencesCountriesFavorites);
        if (countries != null) {
            favoriteCountries = new ArrayList(countries);
        }
        else {
            favoriteCountries = new ArrayList();
        }
        if (useDefaults) {
            favoriteCountries = new ArrayList(Arrays.asList("UA", "PT"));
        }
    }

    private void refreshVisibleLanguages() {
        visibleLanguages.clear();
        visibleLanguages.addAll(languages);
        // Same front-moving pass as refreshVisibleCountries, matched on Language.name.
        for (int i = favoriteLanguages.size() - 1; i >= 0; i--) {
            String favoriteName = (String) favoriteLanguages.get(i);
            for (int x = 0; x < visibleLanguages.size(); x++) {
                Language language = (Language) visibleLanguages.get(x);
                if (favoriteName.equals(language.name)) {
                    visibleLanguages.remove(x);
                    visibleLanguages.add(0, language);
                    break;
                }
            }
        }
    }



    // FUNCIONES PÚBLICAS

    public void loadLanguageNames() {
        try {
            // Reads the whole asset into a buffer sized by available(), then decodes it as UTF-8
            // JSON with one string value per key.
            InputStream stream = Shared.currentContext.getAssets().open("idiomas.json");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String text = new String(buffer, "UTF-8");
            JSONObject nameObject = new JSONObject(text);
            // Cleared only after the JSON parses, so a malformed file keeps the previous names. A
            // non-string value found later still leaves a partly filled map.
            languageNames.clear();
            Iterator keyIterator = nameObject.keys();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                languageNames.put(key, nameObject.getString(key));
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on stationId, which holds the API stationuuid. Only stations already loaded are
     * searched; the first match wins, and null is returned when none match.
     */
    public Station findStationInCountries(String sID) {
        Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            Iterator iterator2 = ((Country) iterator.next()).stations.iterator();
            while (iterator2.hasNext()) {
                Station station = (Station) iterator2.next();
                if (station.stationId.equals(sID)) {
                    return station;
                }
            }
        }
        return null;
    }

    public Station findStationInLanguages(String sID) {
        // Searches language lists only; language and country loads create separate Station
        // objects, so the same stationuuid can be found in both searches as different objects.
        Iterator iterator = languages.iterator();
        while (iterator.hasNext()) {
            Iterator iterator2 = ((Language) iterator.next()).stations.iterator();
            while (iterator2.hasNext()) {
                Station station = (Station) iterator2.next();
                if (station.stationId.equals(sID)) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * Returns the country's live cached list, not a copy; for an unknown code it returns a new
     * empty list that is not stored anywhere.
     */
    public ArrayList getCountryStations(String countryName) {
        ArrayList stations = null;
        Country country = findCountry(countryName);
        if (country != null) {
            stations = country.stations;
        } else {
            stations = new ArrayList();
        }
        return stations;
    }

    public ArrayList getLanguageStations(String languageName) {
        ArrayList stations = null;
        Language language = findLanguage(languageName);
        if (language != null) {
            stations = language.stations;
        } else {
            stations = new ArrayList();
        }
        return stations;
    }

    public void loadCountries(final ResultCallback callback) {
        // The callback runs synchronously on the caller's thread here, while after a network
        // request Volley delivers it on the main thread.
        if (countries.size() > 0) {
            callback.errorMessage = null;
            callback.run();
            return;
        }
        String baseUrl = resolveBaseUrl();
        if (baseUrl != null) {
            // Clearing before sending matters on the random-server path, where a parse failure has
            // already left the list empty.
            countries.clear();
            String countryUrl = baseUrl + "/countrycodes";
            JsonArrayRequest cLResult = new JsonArrayRequest(Request.Method.GET, countryUrl, null, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    parseCountries((JSONArray) response);
                }

                public void parseCountries(JSONArray countryList) {
                    // Only a non-empty array is parsed; for an empty one the lists stay unchanged
                    // and the callback is not run.
                    if (countryList.length() > 0) {
                        try {
                            for (int x = 0; x < countryList.length(); x++) {
                                JSONObject element = countryList.getJSONObject(x);
                                String countryCode = element.getString("name");
                                if (isCountryAllowed(countryCode)) {
                                    int stationCount = element.getInt("stationcount");
                                    Country country = new Country(countryCode, stationCount);
                                    countries.add(country);
                                }
                            }
                            // NFD splits an accented letter into its base letter plus a combining
                            // mark, so a name starting with "Á" compares as "A" and sorts among
                            // the A names, not after Z. The comparison stays case-sensitive.
                            Collections.sort(countries, new Comparator<Country>() {
                                public int compare(Country o1, Country o2) {
                                    return Normalizer.normalize(o1.displayName, Normalizer.Form.NFD).compareTo(Normalizer.normalize(o2.displayName, Normalizer.Form.NFD));
                                }
                            });
                            // The visible list is rebuilt only after sorting, so non-favorites
                            // keep their alphabetical order under the favorites.
                            refreshVisibleCountries();
                            callback.errorMessage = null;
                            callback.run();
                        } catch (Exception e) {
                            Log.d(logTag, "Error al procesar los países: " + e.getLocalizedMessage());
                            // Any parse failure switches later requests to the random-server path, and
                            // drops the countries read so far, so the next call asks again.
                            apiFailed = true;
                            countries.clear();
                            callback.errorMessage = e.getLocalizedMessage();
                            callback.run();
                        }
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(logTag, "Error al obtener los países: " + error.getLocalizedMessage());
                    apiFailed = true;
                    callback.errorMessage = error.getLocalizedMessage();
                    callback.run();
                }


            });


            // A new request queue is created for each load, and it needs Shared.currentContext.
            RequestQueue requestQueue = Volley.newRequestQueue(Shared.currentContext);
            requestQueue.add(cLResult);
        }
        else {
            callback.errorMessage = "No hay urls para obtener los datos";
            callback.run();
        }
    }

    public void loadLanguages(final ResultCallback callback) {
        if (languages.size() > 0) {
            callback.errorMessage = null;
            callback.run();
            return;
        }
        // Unlike loadCountries, languages is not cleared before the request; it is empty here
        // because the cache check above returned otherwise.
        String baseUrl = resolveBaseUrl();
        if (baseUrl != null) {
            String langUrl = baseUrl + "/languages";
            JsonArrayRequest langResult = new JsonArrayRequest(Request.Method.GET, langUrl, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseLanguages((JSONArray) response);
                }

                public void parseLanguages(JSONArray languageList) {
                    if (languageList.length() > 0) {
                        try {
                            for (int x = 0; x < languageList.length(); x++) {
                                JSONObject languageObject = languageList.getJSONObject(x);
                                String langName = languageObject.getString("name");
                                // The empty default is never stored: a language is added only when
                                // its name has an entry in languageNames.
                                String displayName = "";
                                if (languageNames.containsKey(langName)) {
                                    displayName = (String)languageNames.get(langName);
                                    Language language = new Language(langName, displayName);
                                    languages.add(language);
                                }
                            }
                            Collections.sort(languages, new Comparator<Language>() {
                                public int compare(Language o1, Language o2) {
                                    return Normalizer.normalize(o1.displayName, Normalizer.Form.NFD).compareTo(Normalizer.normalize(o2.displayName, Normalizer.Form.NFD));
                                }
                            });
                            refreshVisibleLanguages();
                            callback.errorMessage = null;
                            callback.run();
                        } catch (Exception e) {
                            Log.d(logTag, "Error al procesar los idiomas: " + e.getLocalizedMessage());
                            apiFailed = true;
                            // Drops languages parsed before the failure so the next call asks
                            // again, now through a random server.
                            languages.clear();
                            callback.errorMessage = e.getLocalizedMessage();
                            callback.run();
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(logTag, "Error al obtener los idiomas: " + error.getLocalizedMessage());
                    apiFailed = true;
                    callback.errorMessage = error.getLocalizedMessage();
                    callback.run();
                }
            });


            RequestQueue requestQueue = Volley.newRequestQueue(Shared.currentContext);
            requestQueue.add(langResult);

        }
        else {
            callback.errorMessage = "No hay urls para obtener los datos";
            callback.run();
        }
    }

    public void loadCountryStations(final Country country, final ResultCallback callback) {
        if (country.stations.size() > 0) {
            callback.errorMessage = null;
            callback.run();
            return;
        }
        String baseUrl = resolveBaseUrl();
        if (baseUrl != null) {
            // Only spaces are escaped in the code; other characters go into the path as they are.
            String stationUrl = baseUrl + "/stations/bycountrycodeexact/" + country.name.replace(" ", "%20");
            JsonArrayRequest lResponse = new JsonArrayRequest(Request.Method.GET, stationUrl, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseStations((JSONArray) response);
                }

                public void parseStations(JSONArray stationList) {
                    if (stationList.length() > 0) {
                        try {
                            for (int x = 0; x < stationList.length(); x++) {
                                JSONObject stationObject = stationList.getJSONObject(x);
                                String stationName = stationObject.getString("name");
                                // Stations whose names contain a blocked term are skipped before
                                // any other field is read.
                                if (isStationAllowed(stationName)) {
                                    CountryStation station = new CountryStation();
                                    station.stationName = stationName;
                                    station.stationId = stationObject.getString("stationuuid");
                                    station.normalizedName = Shared.removeDiacriticalMarks(station.stationName.toLowerCase());
                                    station.streamUrl = stationObject.getString("url");
                                    // Country and language stations never show a logo; loadBitmap
                                    // supplies a fixed icon instead.
                                    station.showLogo = false;
                                    country.stations.add(station);
                                }
                            }
                            callback.errorMessage = null;
                            callback.run();
                        } catch (Exception e) {
                            Log.d(logTag, "Error al procesar los idiomas: " + e.getLocalizedMessage());
                            apiFailed = true;
                            callback.errorMessage = e.getLocalizedMessage();
                            callback.run();
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(logTag, "Error al procesar las radios de un país: " + error.getLocalizedMessage());
                    apiFailed = true;
                    callback.errorMessage = error.getLocalizedMessage();
                    callback.run();
                }
            });

            RequestQueue requestQueue = Volley.newRequestQueue(Shared.currentContext);
            requestQueue.add(lResponse);
        }
        else {
            callback.errorMessage = "No hay urls para obtener las radios";
            callback.run();
        }
    }

    public void loadLanguageStations(final Language language, final ResultCallback callback) {
        if (language.stations.size() > 0) {
            callback.errorMessage = null;
            callback.run();
            return;
        }
        String baseUrl = resolveBaseUrl();
        if (baseUrl != null) {
            // Language names can contain spaces, such as multi-word names, which become %20 in the
            // path; no other escaping is done.
            String stationUrl = baseUrl + "/stations/bylanguageexact/" + language.name.replace(" ", "%20");
            JsonArrayRequest stationResponse = new JsonArrayRequest(Request.Method.GET, stationUrl, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseStations((JSONArray) response);
                }

                public void parseStations(JSONArray stationList) {
                    if (stationList.length() > 0) {
                        try {
                            // Every station in the array is added; no blocked-term name filter is
                            // applied on this path.
                            for (int x = 0; x < stationList.length(); x++) {
                                JSONObject stationObject = stationList.getJSONObject(x);
                                LanguageStation station = new LanguageStation();
                                station.stationName = stationObject.getString("name");
                                station.stationId = stationObject.getString("stationuuid");
                                station.normalizedName = Shared.removeDiacriticalMarks(station.stationName.toLowerCase());
                                station.streamUrl = stationObject.getString("url");
                                station.showLogo = false;
                                language.stations.add(station);
                            }
                            callback.errorMessage = null;
                            callback.run();
                        } catch (Exception e) {
                            Log.d(logTag, "Error al procesar las radios de un idioma: " + e.getLocalizedMessage());
                            apiFailed = true;
                            callback.errorMessage = e.getLocalizedMessage();
                            callback.run();
                        }
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(logTag, "Error al obtener los idiomas: " + error.getLocalizedMessage());
                    apiFailed = true;
                    callback.errorMessage = error.getLocalizedMessage();
                    callback.run();
                }


            });

            RequestQueue requestQueue = Volley.newRequestQueue(Shared.currentContext);
            requestQueue.add(stationResponse);

        }
        else {
            callback.errorMessage = "No hay urls para obtener los datos";
            callback.run();
        }
    }

    public void toggleFavoriteCountry(Country country) {
        // Matches on the country code. A new favorite is appended, so it shows below the existing
        // favorites; for example, toggling ES with [UA, PT] gives [UA, PT, ES].
        int index = favoriteCountries.indexOf(country.name);
        if (index > -1) {
            favoriteCountries.remove(index);
        } else {
            favoriteCountries.add(country.name);
        }
        // The list is saved before the visible list is rebuilt, so the stored order matches what
        // is shown.
        saveFavoriteCountries();
        refreshVisibleCountries();
    }

    public void toggleFavoriteLanguage(Language language) {
        // Looks up the same position that favoriteLanguages.indexOf(language.name) would return,
        // by comparing names.
        int index = indexOfFavoriteLanguage(language);
        if (index > -1) {
            favoriteLanguages.remove(index);
        } else {
            favoriteLanguages.add(language.name);
        }
        saveFavoriteLanguages();
        refreshVisibleLanguages();
    }

    /**
     * Linear, case-sensitive match on the country code over loaded countries only; it returns null
     * before loadCountries succeeds.
     */
    public Country findCountry(String countryName) {
        Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            Country country = (Country) iterator.next();
            if (country.name.equals(countryName)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself; refreshes change it in place, and changes made by callers
     * also alter what is shown.
     */
    public ArrayList getVisibleCountries() {
        return visibleCountries;
    }

    public ArrayList getVisibleLanguages() {
        return visibleLanguages;
    }

    /**
     * Returns the position in the saved favorite order, or -1; codes compare with equals, so case
     * matters.
     */
    public int indexOfFavoriteCountry(Country country) {
        for (int x = 0; x < favoriteCountries.size(); x++) {
            String favoriteName = (String)favoriteCountries.get(x);
            if (country.name.equals(favoriteName)) {
                return x;
            }
        }
        return -1;
    }

    public int indexOfFavoriteLanguage(Language language) {
        for (int x = 0; x < favoriteLanguages.size(); x++) {
            String favoriteName = (String)favoriteLanguages.get(x);
            if (language.name.equals(favoriteName)) {
                return x;
            }
        }
        return -1;
    }

    public boolean isCountryFavorite(Country country) {
        return indexOfFavoriteCountry(country) > -1;
    }

    public boolean isLanguageFavorite(Language language) {
        return indexOfFavoriteLanguage(language) > -1;
    }

    /**
     * Linear, exact match on the API language name over loaded languages only; it returns null
     * when nothing matches or nothing has been loaded.
     */
    public Language findLanguage(String languageName) {
        Iterator iterator = languages.iterator();
        while (iterator.hasNext()) {
            Language language = (Language) iterator.next();
            if (language.name.equals(languageName)) {
                return language;
            }
        }
        return null;
    }

}
