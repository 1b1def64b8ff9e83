/*
 * Fetches genre names and per-genre station lists from a remote XML API, parses them with
 * XmlPullParser, and keeps the stations in memory for two hours. fetchGenresIfEmpty and loadGenre
 * start HTTP tasks whose callbacks parse the reply, update the maps and notify the listener.
 * Favourite genres are loaded from and saved to preferences, and updateVisibleGenres moves them to
 * the front of the genre list.
 */
package com.jaldafen.radiofm;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds genre names, favorite genres and station lists per genre fetched over HTTP. Each genre's
 * stations are kept unsorted, sorted and reverse-sorted, and getStations picks one of these by
 * station sort order. The shared instance comes from getInstance.
 */
public class GenreManager {

    /**
     * onGenresReady fires whether or not the genre request succeeded; onGenreStationsReady fires
     * after a successful fetch, or at once when the stations are already held.
     */
    public static interface GenreListener {
        void onGenresReady();
        void onGenreStationsReady(String genre);
    }

    /**
     * Must be set before fetchGenresIfEmpty or loadGenre is called, because their callbacks call
     * it without a null check.
     */
    public GenreListener listener;

    /**
     * Genre names in their saved order, which is also the order they take at the top of
     * visibleGenres.
     */
    public ArrayList favoriteGenres;

    /**
     * Created when the class loads, so the saved favourite genres are read from preferences at
     * that moment.
     */
    private static final GenreManager instance = new GenreManager();

    private String legacyBaseUrl = "http://api.shoutcast.com/legacy";

    private String baseUrl = "http://api.shoutcast.com";
    private String apiKey = "YOUR_SHOUTCAST_API_KEY";

    private Map stationsByGenre = new HashMap();   // String -> ArrayList<StationLogo>
    /**
     * The sorted and reversed maps hold copies that sortStations builds from stationsByGenre;
     * cacheTimes holds each genre's fetch time for evictIfStale.
     */
    private Map sortedStationsByGenre = new HashMap();
    private Map reversedStationsByGenre = new HashMap();
    private Map cacheTimes = new HashMap();
    /**
     * Replaced as a whole by readGenres and empty until a genre list has been fetched.
     */
    private ArrayList genreNames = new ArrayList();
    /**
     * genreNames with the favourites moved to the front, rebuilt in place by updateVisibleGenres.
     */
    public ArrayList visibleGenres = new ArrayList();

    private boolean useDefaultGenres = false;

    // Constructors

    public GenreManager() {
        loadFavoriteGenres();
    }

    private String buildUrl(String baseUrl, String path, HashMap params) {
        String urlString = baseUrl + path;
        // The key comes first in the query, then an ampersand and the encoded params.
        urlString += "?k=" + apiKey + "&" + encodeParams(params);
        return urlString;
    }

    private void evictIfStale(String genre) {
        // 7200 seconds is two hours; a genre fetched 7201 seconds ago is dropped from
        // stationsByGenre, so loadGenre fetches it again.
        int ttl = 7200;
        Date cacheTime = (Date)cacheTimes.get(genre);
        if (cacheTime != null) {
            Date currentDate = new Date();
            long difference = (currentDate.getTime() - cacheTime.getTime()) / 1000;   // Seconds
            if (difference > ttl) {
                cacheTimes.remove(genre);
                stationsByGenre.remove(genre);
            }
        }
    }

    public static GenreManager getInstance() {
        return instance;
    }

    // Methods

    private String buildLegacyUrl(String path, HashMap params) {
        return buildUrl(legacyBaseUrl, path, params);
    }

    private String encodeParams(HashMap params) {
        // Each value is URL-encoded as UTF-8 and appended as key=value; values must be Strings, or
        // the cast throws.
        String result = "";
        if (params != null)
            for (Object k : params.keySet()) {
                String key = k + "";
                try {
                    result += key + "=" + URLEncoder.encode((String)params.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {}
            }
        return result;
    }

    private void parseGenres(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // The reply text is turned into UTF-8 bytes, and a null encoding lets the parser
            // detect it from the stream.
            ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            readGenres(parser);
        } catch (XmlPullParserException ex) {}
    }

    /**
     * Returns null when the parser cannot be set up; otherwise it returns whatever readStations
     * returns.
     */
    private ArrayList parseStations(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            return readStations(parser);
        } catch (XmlPullParserException ex) { return null; }
    }

    private void readGenres(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            ArrayList temp = new ArrayList();
            // Walks every event up to the end of the document, collecting the name attribute of
            // each genre start tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("genre".equals(parser.getName())) {
                            String name = parser.getAttributeValue(null, "name");
                            temp.add(name);
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Assigned only after the whole document has been read, so a parse error leaves the
            // previous list in place.
            genreNames = temp;
        } catch (Exception ex) {}
    }

    private ArrayList readStations(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            ArrayList temp = new ArrayList();
            Station currentStationLogo = null;
            // A tunein tag's base attribute applies to every station after it; stations before any
            // tunein tag get an empty base.
            String baseUrl = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("tunein".equals(name))
                            baseUrl = parser.getAttributeValue(null, "base");
                        else if ("station".equals(name)) {
                            currentStationLogo = new Station();
                            currentStationLogo.stationName = parser.getAttributeValue(null, "name");
                            // sortStations compares this lower-cased name with diacritical marks
                            // removed.
                            currentStationLogo.normalizedName = Shared.removeDiacriticalMarks(currentStationLogo.stationName.toLowerCase());
                            currentStationLogo.stationId = parser.getAttributeValue(null, "id");
                            currentStationLogo.buildStreamUrl(baseUrl);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("station".equals(parser.getName()))
                            temp.add(currentStationLogo);
                        break;
                }
                eventType = parser.next();
            }
            return temp;
        } catch (Exception ex) { return null; }
    }

    private void removeAdultGenres() {
        List adult = Arrays.asList("adult", "sexy", "exotica");
        // Walking backward lets remove(i) run without skipping the next name. The test is a
        // case-insensitive substring match, so any genre name that contains one of the listed
        // words is removed.
        for (int i = genreNames.size() - 1; i >= 0; i--) {
            String genre = (String)genreNames.get(i);
            for (int j = 0; j < adult.size(); j++) {
                String a = (String)adult.get(j);
                if (genre.toLowerCase().contains(a)) {
                    genreNames.remove(i);
                    break;
                }
            }
        }
    }

    private void saveFavoriteGenres() {
        Shared.saveOrderedCollection(favoriteGenres, Shared.preferencesGenresFavorites);
    }

    private void sortStations(String genre) {
        // A Spanish collator orders names by locale rules rather than by raw character codes.
        Collator collator = Collator.getInstance(new Locale("es", "ES"));
        // A copy is sorted, so the list in stationsByGenre keeps its fetched order; reversed is a
        // second copy of the sorted list.
        ArrayList stations = new ArrayList((ArrayList)stationsByGenre.get(genre));
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station o1, Station o2) {
                return collator.compare(o1.normalizedName, o2.normalizedName);
            }
        });
        ArrayList reversed = new ArrayList(stations);
        Collections.reverse(reversed);
        sortedStationsByGenre.put(genre, stations);
        reversedStationsByGenre.put(genre, reversed);
    }

    public ArrayList getVisibleGenres() {
        return visibleGenres;
    }

    /**
     * Only genres whose stations are already loaded are searched, using the list for the current
     * station sort order. Returns null when nothing matches.
     */
    public Station findStationById(String id) {
        for (Object g :  genreNames) {
            String genre = (String)g;
            ArrayList<Station> stations = getStations(genre);
            for (Station s :  stations) {
                if (s.stationId.equals(id))
                    return s;
            }
        }
        return null;
    }

    public boolean isFavoriteGenre(String genre) {
        // Uses equals on the stored names, so the case must match.
        return favoriteGenres.indexOf(genre) > -1;
    }

    /**
     * Favourites are visited from last to first and each one is moved to index 0, so they end up
     * at the front in saved order. Example: favourites [Jazz, Rock] and genres [Pop, Jazz, Rock]
     * give [Rock, Pop, Jazz], then [Jazz, Rock, Pop]. Favourites missing from genreNames are
     * skipped.
     */
    public void updateVisibleGenres() {
        visibleGenres.clear();
        visibleGenres.addAll(genreNames);
        // When useDefaultGenres is set, the saved favourites are replaced in memory by a fixed
        // list before reordering.
        if (useDefaultGenres)
            favoriteGenres = new ArrayList(Arrays.asList("Acid House", "Blues", "KPOP"));
        for (int i = favoriteGenres.size() - 1; i >= 0; i--) {
            String genre = (String)favoriteGenres.get(i);
            for (int j = 0; j < visibleGenres.size(); j++)
                if (((String)visibleGenres.get(j)).equals(genre)) {
                    visibleGenres.remove(j);
                    visibleGenres.add(0, genre);
                    break;
                }
        }
    }

    // Public

    public void loadFavoriteGenres() {
        // When no collection is saved, the result is an empty list; a saved one is copied into a
        // new ArrayList.
        ArrayList objects = (ArrayList)Shared.loadOrderedCollection(Shared.preferencesGenresFavorites);
        if (objects != null)
            favoriteGenres = new ArrayList(objects);
        else
            favoriteGenres = new ArrayList();
    }

    public ArrayList getStations(String genre) {
        ArrayList stations = null;
        Map map = null;
        // The station sort order selects the unsorted, sorted or reverse-sorted station lists
        switch (AppSettings.getInstance().getStationSortOrder().value) {
            case 0:
                map = stationsByGenre;
                break;
            case 1:
                map = sortedStationsByGenre;
                break;
            case 2:
                map = reversedStationsByGenre;
                break;
        }
        // A genre that is not loaded gives a new empty list, which is not stored in the map.
        stations = (ArrayList)map.get(genre);
        if (stations == null)
            stations = new ArrayList();
        return stations;
    }

    public void fetchGenresIfEmpty() {
        // Runs only while no genre names are known; a failed request leaves the list empty, so the
        // next call tries again.
        if (genreNames.size() == 0) {
            String urlString = buildLegacyUrl("/genrelist", null);
            new Http.HttpTask(new Http.HttpRequest(urlString, "GET", null), new Http.HttpRequest.ResponseCallback() {

                @Override
                public void onResponse(Http.HttpResponse response) {
                    // On status 200 the names are parsed, filtered and reordered before the
                    // listener is told; any other status notifies it with the list unchanged.
                    if (response.statusCode == 200) {
                        parseGenres(response.body);
                        removeAdultGenres();
                        updateVisibleGenres();
                        listener.onGenresReady();
                    }
                    else
                        listener.onGenresReady();
                }
            }).execute(new Void[0]);
        }
    }

    public void loadGenre(final String genre) {
        // Evicting first makes a stale genre fall through to a fresh fetch below.
        evictIfStale(genre);
        ArrayList stations = (ArrayList)stationsByGenre.get(genre);
        // An empty stored list counts as missing, so the genre is requested again; otherwise the
        // listener is notified at once on the calling thread.
        if (stations == null || stations.size() == 0) {
            HashMap params = new HashMap();
            params.put("genre", genre);
            String urlString = buildLegacyUrl("/genresearch", params);
            new Http.HttpTask(new Http.HttpRequest(urlString, "GET", null), new Http.HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Http.HttpResponse response) {
                    if (response.statusCode == 200) {
                        ArrayList stations = parseStations(response.body);
                        // A reply that cannot be read is kept as an empty list, which the next
                        // call fetches again.
                        stationsByGenre.put(genre, stations != null ? stations : new ArrayList());
                        // Sorting after the put copies the list just stored, and cacheTimes is
                        // stamped only after a 200 reply.
                        sortStations(genre);
                        cacheTimes.put(genre, new Date());
                        listener.onGenreStationsReady(genre);
                    }
                }
            }).execute(new Void[0]);
        }
        else
            listener.onGenreStationsReady(genre);
    }

    public void toggleFavoriteGenre(String genre) {
        // A genre already present is removed by index and an absent one is appended; then the list
        // is saved and visibleGenres is rebuilt.
        int index = favoriteGenres.indexOf(genre);
        if (index > -1)
            favoriteGenres.remove(index);
        else
            favoriteGenres.add(genre);
        saveFavoriteGenres();
        updateVisibleGenres();
    }

}
