/*
 * Runs the Android Auto browser service: it offers a tree of station folders and playable stations
 * and owns the media session the car controls. onCreate creates the genre, catalog and purchase
 * helpers, then initSession sets up the session, its transport callbacks and a "carUpdate"
 * receiver. After that it either selects the saved initial station or starts a station download.
 * onLoadChildren dispatches on the parent id: fixed ids from string resources map to RadioManager
 * lists, while "genre_", "country_" and "language_" prefixes go to GenreManager or
 * RadioBrowserClient, and results are detached and answered later when data must be fetched first.
 * Playable items carry the same prefixes, so onPlayFromMediaId strips them to find the source to
 * look the station up in.
 */
package com.jaldafen.radiofm;

import static android.support.v4.media.MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
import static android.support.v4.media.MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import app.settings.AutoSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AutoStationsBrowser extends MediaBrowserServiceCompat implements GenreManager.GenreListener
{
    /**
     * Genre source; this service sets itself as its listener whenever a genre fetch starts, so
     * onGenresReady and onGenreStationsReady are called back here.
     */
    private GenreManager genreRepo;
    /**
     * Country and language catalog; its loads report back through ResultCallback instances that
     * answer the detached results captured in onLoadChildren.
     */
    private RadioBrowserClient catalog;
    /**
     * Premium check that picks the root menu, the idle title and whether onPlayFromMediaId does
     * anything; created with false in onCreate.
     */
    private PurchaseManager subscription;

    /**
     * Keeps the updater created by the last downloadStations call.
     */
    private XmlUpdater xmlDownloader;
    /**
     * Detached result for the genre list, answered and cleared in onGenresReady; it is a single
     * slot, so a second request stored before the callback replaces the first.
     */
    private MediaBrowserServiceCompat.Result pendingGenreListResult;
    /**
     * The detached station list results of the genres being loaded, by genre, each answered in
     * onGenreStationsReady.
     */
    private HashMap<String, MediaBrowserServiceCompat.Result> pendingGenreResults = new HashMap<>();

    /**
     * Fallback artwork decoded once in initSession; used when nothing is selected, when the
     * station has no bitmap, or when cover display is off.
     */
    private Bitmap defaultArt;

    /**
     * Created in initSession, its token is handed to the browser framework; released in onDestroy.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Kept in a field only so onDestroy can unregister it.
     */
    private BroadcastReceiver carUpdateReceiver;
    /**
     * Root menu cache, filled by getRootItems on the first root request and reused afterwards;
     * only the two build methods assign it.
     */
    private List mediaItems;
    /**
     * When the station XML has loaded, tells browsers the root changed so they reload it; through
     * the notifyChildrenChanged override this also selects the saved initial station.
     */
    private BroadcastReceiver xmlLoadedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Shared.kXMLLoaded))
            {
                Log.d("ANDROIDAUTO", "xmlLoaded");
                notifyChildrenChanged(getString(R.string.auto_menu_root));
            }
        }
    };

    /**
     * Called from onCreate when RadioManager has no stations yet; each call replaces the held
     * updater with a new one and forces a download.
     */
    private void downloadStations()
    {
        Log.d("ANDROIDAUTO", "downloadXML");
        this.xmlDownloader = new XmlUpdater();
        this.xmlDownloader.forceDownload();
    }

    /**
     * Builds the advertised transport actions from the favorites count. Play/pause and the two
     * search actions are always present; a null favorites list adds nothing more, zero favorites
     * adds play-by-id, one also adds skip-next, and two or more add skip-previous too. Example:
     * three favorites give the base mask plus PLAY_FROM_MEDIA_ID, SKIP_TO_NEXT and
     * SKIP_TO_PREVIOUS.
     */
    private long getPlaybackActions()
    {
        long playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH;
        // Early return: while favorites is null the session does not advertise play-by-id.
        if (RadioManager.getInstance().favorites == null) {
            return playbackActions;
        } else if (RadioManager.getInstance().favorites.size() == 0) {
            playbackActions =  playbackActions | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        } else if (RadioManager.getInstance().favorites.size() == 1){
            playbackActions =  playbackActions | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        } else {
            playbackActions =  playbackActions | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        return playbackActions;
    }

    /**
     * One browsable folder per visible country; selecting one comes back into onLoadChildren's
     * "country_" branch.
     */
    private List buildCountryItems() {
        List rootItems = new ArrayList<>();

        ArrayList<RadioBrowserClient.Country> countries = catalog.getVisibleCountries();
        for (RadioBrowserClient.Country country : countries) {
            MediaBrowserCompat.MediaItem item = this.countryItem(country);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * Playable items for a country's cached stations; they share the "country_" prefix with
     * country folders, but being playable they are sent to onPlayFromMediaId instead of
     * onLoadChildren.
     */
    private List buildCountryStations(String countryKey) {
        List rootItems = new ArrayList<>();

        ArrayList<StationLogo> stations = catalog.getCountryStations(countryKey);
        for (StationLogo logo : stations) {
            MediaBrowserCompat.MediaItem item = this.countryStationItem(logo);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * Reads whatever GenreManager has cached for the key; onLoadChildren calls it only once that
     * list is non-empty, and onGenreStationsReady calls it after a load.
     */
    private List buildGenreStations(String genreKey) {
        List rootItems = new ArrayList<>();

        ArrayList<StationLogo> stations = genreRepo.getStations(genreKey);
        for (StationLogo logo : stations) {
            MediaBrowserCompat.MediaItem item = this.genreStationItem(logo);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * Genre folders whose id is "genre_" plus the genre string and whose title is the bare genre.
     */
    private List buildGenreItems() {
        List rootItems = new ArrayList<>();

        ArrayList<String> genres = genreRepo.getVisibleGenres();
        for (String genre : genres) {
            MediaBrowserCompat.MediaItem item = this.genreItem(genre);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * Playable items for a language's cached stations, with ids prefixed "language_" for
     * onPlayFromMediaId.
     */
    private List buildLanguageStations(String languageKey) {
        List rootItems = new ArrayList<>();

        ArrayList<StationLogo> stations = catalog.getLanguageStations(languageKey);
        for (StationLogo logo : stations) {
            MediaBrowserCompat.MediaItem item = this.stationItemForLanguage(logo);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * One browsable folder per visible language, routed back into the "language_" branch of
     * onLoadChildren.
     */
    private List buildLanguageItems() {
        List rootItems = new ArrayList<>();

        ArrayList<RadioBrowserClient.Language> languages = catalog.getVisibleLanguages();
        for (RadioBrowserClient.Language language : languages) {
            MediaBrowserCompat.MediaItem item = this.languageItem(language);
            rootItems.add(item);
        }

        return rootItems;
    }

    /**
     * Replaces the cache with the items supplied by AutoSettings, in the menu order, the chosen
     * start screen first: the car opens on the first root item.
     */
    private void buildPremiumRootItems() {

        mediaItems = new ArrayList<>();

        AutoSettings.MenuOrderSetting menuOrder = AutoSettings.getInstance().new MenuOrderSetting();
        String startScreen = AutoSettings.getInstance().new InitialScreenSetting().getCurrentScreen();
        ArrayList<MediaBrowserCompat.MediaItem> items = menuOrder.getMediaItems();
        for (MediaBrowserCompat.MediaItem it : items) {
            // Inserting at index 0 moves the start-screen item to the front while the others keep
            // their order: menu order A, B, C with start screen B gives B, A, C. If no id matches,
            // the order is left unchanged.
            mediaItems.add(startScreen.equals(it.getMediaId()) ? 0 : mediaItems.size(), it);
        }
    }

    /**
     * Non-premium root: a single playable item whose id matches no prefix; onPlayFromMediaId
     * ignores every request while not premium, so choosing it starts nothing.
     */
    private void buildFreeRootItems() {

        mediaItems = new ArrayList<>();

        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("PURCHASE_PREMIUM")
                .setTitle("Abrir Radio");
        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_PLAYABLE);
        mediaItems.add(item);
    }

    /**
     * Country folder: the id uses country.name, which findCountry later receives, while the title
     * shows displayName.
     */
    private MediaBrowserCompat.MediaItem countryItem(RadioBrowserClient.Country country) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("country_" + country.name)
                .setTitle(country.displayName);

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_BROWSABLE);

        return item;
    }

    /**
     * Station item for country lists; the icon URI is parsed from the station's stream URL.
     */
    private MediaBrowserCompat.MediaItem countryStationItem(StationLogo logo) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("country_" + logo.stationId)
                .setTitle(logo.stationName)
                .setIconUri(Uri.parse(logo.streamUrl));

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_PLAYABLE);

        return item;
    }

    /**
     * Genre folder; the title and the id suffix are the same genre string.
     */
    private MediaBrowserCompat.MediaItem genreItem(String genre) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("genre_" + genre)
                .setTitle(genre);

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_BROWSABLE);

        return item;
    }

    /**
     * Station item for genre lists, resolved later by GenreManager.findStationById after the
     * prefix is stripped.
     */
    private MediaBrowserCompat.MediaItem genreStationItem(StationLogo logo) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("genre_" + logo.stationId)
                .setTitle(logo.stationName)
                .setIconUri(Uri.parse(logo.streamUrl));

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_PLAYABLE);

        return item;
    }

    /**
     * Language folder: the id uses language.name, passed to findLanguage, and the title uses
     * displayName.
     */
    private MediaBrowserCompat.MediaItem languageItem(RadioBrowserClient.Language language) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("language_" + language.name)
                .setTitle(language.displayName);

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_BROWSABLE);

        return item;
    }

    /**
     * Station item for language lists, resolved later by findStationInLanguages.
     */
    private MediaBrowserCompat.MediaItem stationItemForLanguage(StationLogo logo) {
        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId("language_" + logo.stationId)
                .setTitle(logo.stationName)
                .setIconUri(Uri.parse(logo.streamUrl));

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_PLAYABLE);

        return item;
    }

    /**
     * Folder for a local region: the id is the bare key, so onLoadChildren reaches it only in its
     * final branch, which looks it up in RadioManager.locals.
     */
    private MediaBrowserCompat.MediaItem localItem(String local) {

        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId(local)
                .setTitle(local);

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_BROWSABLE);

        return item;
    }

    /**
     * Playable item with the bare station id, resolved by RadioManager.getRadioWithId in the
     * fallback branch of onPlayFromMediaId.
     */
    private MediaBrowserCompat.MediaItem stationItem(StationLogo logo) {

        MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
        descBuilder.setMediaId(logo.stationId)
                .setTitle(logo.stationName)
                .setIconUri(Uri.parse(logo.streamUrl));

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                descBuilder.build(),
                FLAG_PLAYABLE);

        return item;
    }

    /**
     * Idle title shown to non-premium users by updatePlaybackState.
     */
    private String getPremiumMessage() {
        return "Activa PREMIUM en el móvil";
    }

    /**
     * Selects the station stored as the initial station in AutoSettings on the active player; does
     * nothing when none is stored.
     */
    private void playLastStation() {
        AutoSettings.InitialStationSetting initialStation = AutoSettings.getInstance().new InitialStationSetting();
        StationLogo logo = initialStation.getStation();
        if (logo != null)
        {
            RadioPlayer.getActiveInstance().selectRadio(logo);
        }
    }

    /**
     * Order matters: defaultArt must exist before updatePlaybackState puts it in the metadata, and
     * the session must exist before its token is published and before the final state push. Relies
     * on Shared.currentContext, which onCreate sets first.
     */
    private void initSession()
    {
        // Initialize the media session
        this.defaultArt = BitmapFactory.decodeResource(Shared.currentContext.getResources(), R.drawable.ic_default_cover);
        // Any "carUpdate" local broadcast refreshes metadata and playback state.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(carUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AutoStationsBrowser.this.updateMetadata();
            }
        }, new IntentFilter( "carUpdate" ));

        this.mediaSession = new MediaSessionCompat(this, AutoStationsBrowser.class.getSimpleName());
        this.setSessionToken(this.mediaSession.getSessionToken());
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session activity opens the main activity
        Intent radioIntent = new Intent(Shared.currentContext, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the main activity;
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getActivity(Shared.currentContext, 0, radioIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        this.mediaSession.setSessionActivity(pi);


        // Add a callback to handle the actions sent by the media controller
        this.mediaSession.setCallback(new MediaSessionCompat.Callback()
        {
            @Override
            public void onPlay()
            {
                super.onPlay();
                // Play is forwarded as a toggle, matching the single ACTION_PLAY_PAUSE action that
                // getPlaybackActions advertises.
                RadioPlayer.getActiveInstance().togglePlayPause();
            }
            @Override
            public void onStop() {
                super.onStop();
                RadioPlayer.getActiveInstance().stopPlayback();
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                super.onCommand(command, extras, cb);
            }

            @Override
            public void onPause()
            {
                super.onPause();
                // Pause only pauses local playback on the player.
                RadioPlayer.getActiveInstance().pauseLocal();
            }

            @Override
            public void onSkipToNext()
            {
                super.onSkipToNext();
                // Skip commands step through favorites, in line with the skip actions advertised
                // by favorites count.
                RadioPlayer.getActiveInstance().nextFavorite();
            }

            // Works only in premium state; otherwise the request is ignored. The id prefix picks
            // the lookup: "genre_" goes to GenreManager, "country_" and "language_" to
            // RadioBrowserClient, anything else to RadioManager by bare id. An id that resolves to
            // nothing leaves playback as it was.
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                PurchaseManager purchase = subscription;
                if (purchase.getState() == PurchaseManager.PremiumState.PREMIUM) {
                    super.onPlayFromMediaId(mediaId, extras);

                    if (mediaId.startsWith("genre_"))
                    {
                        // replace removes every occurrence of the prefix, not only the leading
                        // one; "genre_123" becomes "123".
                        String genreId = mediaId.replace("genre_", "");
                        StationLogo logo = genreRepo.findStationById(genreId);
                        if (logo != null)
                        {
                            RadioPlayer.getActiveInstance().selectRadio(logo);
                        }
                    } else if (mediaId.startsWith("country_"))
                    {
                        String countryId = mediaId.replace("country_", "");
                        Station station = catalog.findStationInCountries(countryId);
                        if (station != null)
                        {
                            RadioPlayer.getActiveInstance().selectRadio(station);
                        }
                    } else if (mediaId.startsWith("language_"))
                    {
                        String langId = mediaId.replace("language_", "");
                        Station station = catalog.findStationInLanguages(langId);
                        if (station != null)
                        {
                            RadioPlayer.getActiveInstance().selectRadio(station);
                        }
                    } else {
                        StationLogo station = RadioManager.getInstance().getRadioWithId(mediaId);
                        if (station != null) {
                            RadioPlayer.getActiveInstance().selectRadio(station);
                        }
                    }
                }
            }

            // Uppercases the spoken query and removes "EN " followed by the uppercased app name
            // before a name lookup; with app name "Radio", "rock en radio" becomes "ROCK ",
            // trailing space included, and that string is passed to getRadioWithName.
            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                String BLOCK = "EN ";

                String queryCleaned = query.toUpperCase().replace(BLOCK + Shared.currentContext.getString(R.string.app_name).toUpperCase(), "");
                StationLogo station = RadioManager.getInstance().getRadioWithName(queryCleaned);

                if (station != null) {
                    RadioPlayer.getActiveInstance().selectRadio(station);
                }
            }

            @Override
            public void onSkipToPrevious()
            {
                super.onSkipToPrevious();
                RadioPlayer.getActiveInstance().previousFavorite();
            }
        });

        this.updatePlaybackState();
        this.updateMetadata();
    }

    /**
     * Pushes an idle state: STATE_STOPPED at position 0 and speed 1, the current actions, default
     * artwork and a title that depends on premium state. Used at startup and whenever the player
     * has no station or is stopped.
     */
    private void updatePlaybackState()
    {
        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
        long playbackActions = getPlaybackActions();
        state.setActions(playbackActions);
        state.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1);

        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
        if (subscription.getState() == PurchaseManager.PremiumState.PREMIUM)
        {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Selecciona emisora" );
        } else
        {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getPremiumMessage());
        }
        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, this.defaultArt);

        this.mediaSession.setMetadata(metadata.build());
        this.mediaSession.setPlaybackState(state.build());
    }

    /**
     * Builds the root list once, choosing premium or free items from the purchase state at that
     * moment, then returns the cached list on later calls.
     */
    private List getRootItems() {
        if (this.mediaItems == null) {
            if (subscription.getState() == PurchaseManager.PremiumState.PREMIUM)
            {
                buildPremiumRootItems();
            } else {
                buildFreeRootItems();
            }
        }

        return this.mediaItems;
    }

    /**
     * Mirrors RadioPlayer into the session. Artwork is the station bitmap only when it loaded and
     * the cover setting is on, else defaultArt. With no station the idle state from
     * updatePlaybackState is pushed instead of this builder; every state of a selected station
     * pushes this metadata and state at the end.
     */
    private void updateMetadata()
    {
        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
        long playbackActions = getPlaybackActions();
        state.setActions(playbackActions);

        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
        if (RadioPlayer.getActiveInstance().currentRadio != null)
        {
            Bitmap bitmap = RadioPlayer.getActiveInstance().currentRadio.loadBitmap();
            AutoSettings.ShowCoverSetting showImage = AutoSettings.getInstance().new ShowCoverSetting();

            if (bitmap != null && showImage.isEnabled())
            {
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
            } else
            {
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, this.defaultArt);
            }
        } else {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, this.defaultArt);
        }

        if (RadioPlayer.getActiveInstance().currentRadio == null)
        {
            this.updatePlaybackState();
        } else {
            switch (RadioPlayer.getActiveInstance().state){
                case STOP:
                    this.updatePlaybackState();
                    break;
                case PAUSED:

                    // With ID3 display on, the artist line shows the station and the title shows
                    // the current track; otherwise the app name is the artist and the station is
                    // the title.
                    if (RadioPlayer.getActiveInstance().isShowId3Enabled()){
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, RadioPlayer.getActiveInstance().currentRadio.stationName);
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().getNowPlayingTitle());
                    } else {
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().currentRadio.stationName);
                    }

                    state.setState(
                            PlaybackStateCompat.STATE_PAUSED, 0, 1);

                    break;
                case PLAYING:

                    if (RadioPlayer.getActiveInstance().isShowId3Enabled()){
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, RadioPlayer.getActiveInstance().currentRadio.stationName);
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().getNowPlayingTitle());
                    } else {
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().currentRadio.stationName);
                    }

                    state.setState(
                            PlaybackStateCompat.STATE_PLAYING, 0, 1);

                    break;
                // Buffering and error set only the state, so the metadata for them carries artwork
                // but no title or artist.
                case LOADING:
                    state.setState(
                            PlaybackStateCompat.STATE_BUFFERING, 0, 1);

                    break;

                case ERROR:
                    state.setState(
                            PlaybackStateCompat.STATE_ERROR, 0, 1);

                    break;
            }

            MediaMetadataCompat mediaMetadata = metadata.build();
            this.mediaSession.setMetadata(mediaMetadata);
            this.mediaSession.setPlaybackState(state.build());
        }
    }

    /**
     * Answers the result waiting for this genre. Removing the pending result makes later callbacks
     * for the genre no-ops.
     */
    @Override
    public void onGenreStationsReady(String genreName) {
        // Removing rather than reading the entry is what ensures each pending result is sent at
        // most once.
        MediaBrowserServiceCompat.Result pendingGenreResult = this.pendingGenreResults.remove(genreName);
        if (pendingGenreResult != null) {
            pendingGenreResult.sendResult(this.buildGenreStations(genreName));
        }
    }

    @Override
    public void onGenresReady() {
        if (this.pendingGenreListResult != null) {
            this.pendingGenreListResult.sendResult(this.buildGenreItems());
            this.pendingGenreListResult = null;
        }

    }

    @Override
    public void notifyChildrenChanged(@NonNull String parentId) {
        super.notifyChildrenChanged(parentId);
        this.playLastStation();
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, taken from auto_menu_root, with no extras; the
        // caller's package and uid are not checked.
        return new MediaBrowserServiceCompat.BrowserRoot(this.getString(R.string.auto_menu_root), null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final MediaBrowserServiceCompat.Result result)
    {
        Log.d("ANDROIDAUTO", "LoadChildren: " + parentId);

        if (parentId.equals(this.getString(R.string.auto_menu_root))) {

            result.sendResult(this.getRootItems());

        } else if (parentId.equals(this.getString(R.string.auto_national))) {

            List rootItems = new ArrayList<>();

            // A null list yields an empty result instead of leaving the request open.
            if (RadioManager.getInstance().nationals != null) {
                Iterator<StationLogo> iterator = RadioManager.getInstance().nationals.iterator();
                while (iterator.hasNext()) {
                    StationLogo logo = iterator.next();
                    MediaBrowserCompat.MediaItem item = this.stationItem(logo);
                    rootItems.add(item);
                }
            }

            result.sendResult(rootItems);

        } else if (parentId.equals(this.getString(R.string.auto_locals))) {

            List rootItems = new ArrayList<>();
            Iterator<String> iterator;

            if (RadioManager.getInstance().localsKeysWithFavorite != null) {
                iterator = RadioManager.getInstance().localsKeysWithFavorite.iterator();
                while (iterator.hasNext()) {
                    String local = iterator.next();
                    MediaBrowserCompat.MediaItem item = this.localItem(local);
                    rootItems.add(item);
                }
            }

            result.sendResult(rootItems);

        } else if (parentId.equals(this.getString(R.string.auto_internationals))) {

            List rootItems = new ArrayList<>();

            if (RadioManager.getInstance().internationals != null) {
                Iterator<StationLogo> iterator = RadioManager.getInstance().internationals.iterator();
                while (iterator.hasNext()) {
                    StationLogo logo = iterator.next();
                    MediaBrowserCompat.MediaItem item = this.stationItem(logo);
                    rootItems.add(item);
                }
            }

            result.sendResult(rootItems);

        } else if (parentId.equals(this.getString(R.string.auto_favorites))) {

            List rootItems = new ArrayList<>();

            if (RadioManager.getInstance().favorites == null) {

                result.sendResult(rootItems);

            } else {

                if (RadioManager.getInstance().favorites != null) {
                    Iterator<StationLogo> iterator = RadioManager.getInstance().favorites.iterator();
                    while (iterator.hasNext()) {
                        StationLogo logo = iterator.next();
                        MediaBrowserCompat.MediaItem item = this.stationItem(logo);
                        rootItems.add(item);
                    }
                }

                result.sendResult(rootItems);
            }

        } else if (parentId.equals(this.getString(R.string.auto_genres))) {

            // No genres yet: store the result, register as listener, start the fetch and detach,
            // so the framework waits for onGenresReady; the framework requires sending or
            // detaching before this method returns.
            if (this.genreRepo.getVisibleGenres().size() == 0)
            {
                this.pendingGenreListResult = result;
                this.genreRepo.listener = this;
                this.genreRepo.fetchGenresIfEmpty();
                result.detach();
            } else {
                result.sendResult(this.buildGenreItems());
            }

        } else if (parentId.startsWith("genre_")) {

            String key = parentId.replace("genre_", "");

            if (this.genreRepo.getStations(key).size() == 0)
            {
                // Stored under the genre key so onGenreStationsReady can find it; a second request
                // for the same key before the load ends replaces the stored result.
                this.pendingGenreResults.put(key, result);
                this.genreRepo.listener = this;
                this.genreRepo.loadGenre(key);
                result.detach();
            } else {
                result.sendResult(this.buildGenreStations(key));
            }

        } else if (parentId.equals(this.getString(R.string.auto_countries))) {

            if (catalog.getVisibleCountries().size() == 0)
            {
                // Detaching before the load starts means sendResult in the callback finds a
                // detached result even if the callback runs before loadCountries returns.
                result.detach();
                catalog.loadCountries(new RadioBrowserClient.ResultCallback() {
                    @Override
                    public void run() {
                        result.sendResult(AutoStationsBrowser.this.buildCountryItems());
                    }
                });
            } else {
                result.sendResult(this.buildCountryItems());
            }

        } else if (parentId.startsWith("country_")) {

            String key = parentId.replace("country_", "");

            // Looked up before the cache check because loadCountryStations needs the country
            // object, not just the key.
            RadioBrowserClient.Country countryObj = catalog.findCountry(key);

            if (catalog.getCountryStations(key).size() == 0)
            {
                result.detach();
                catalog.loadCountryStations(countryObj, new RadioBrowserClient.ResultCallback() {
                    @Override
                    public void run() {
                        result.sendResult(AutoStationsBrowser.this.buildCountryStations(key));
                    }
                });
            } else {
                result.sendResult(this.buildCountryStations(key));
            }

        } else if (parentId.equals(this.getString(R.string.auto_languages))) {

            if (catalog.getVisibleLanguages().size() == 0)
            {
                result.detach();
                catalog.loadLanguages(new RadioBrowserClient.ResultCallback() {
                    @Override
                    public void run() {
                        result.sendResult(AutoStationsBrowser.this.buildLanguageItems());
                    }
                });
            } else {
                result.sendResult(this.buildLanguageItems());
            }

        } else if (parentId.startsWith("language_")) {

            String key = parentId.replace("language_", "");

            // As with countries, the language object is needed by loadLanguageStations when the
            // cache is empty.
            RadioBrowserClient.Language languageObj = catalog.findLanguage(key);

            if (catalog.getLanguageStations(key).size() == 0)
            {
                result.detach();
                catalog.loadLanguageStations(languageObj, new RadioBrowserClient.ResultCallback() {
                    @Override
                    public void run() {
                        result.sendResult(AutoStationsBrowser.this.buildLanguageStations(key));
                    }
                });
            } else {
                result.sendResult(this.buildLanguageStations(key));
            }


        } else {

            List rootItems = new ArrayList<>();
            // Ids from localItem are region keys in RadioManager.locals; an unknown id gives an
            // empty list.
            ArrayList<StationLogo> localStations = RadioManager.getInstance().locals.get(parentId);
            if (localStations != null) {
                Iterator<StationLogo> iterator = localStations.iterator();
                while (iterator.hasNext()) {
                    StationLogo logo = iterator.next();
                    MediaBrowserCompat.MediaItem item = this.stationItem(logo);
                    rootItems.add(item);
                }
            }

            result.sendResult(rootItems);
        }
    }

    @Override
    public void onLoadItem(@NonNull String itemId, @NonNull MediaBrowserServiceCompat.Result<MediaBrowserCompat.MediaItem> result) {
        super.onLoadItem(itemId, result);
    }

    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        super.onSearch(query, extras, result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ANDROIDAUTO", "onCreate");
        if (Shared.currentContext == null) {
            Shared.currentContext = this.getApplicationContext();
        }

        this.genreRepo = new GenreManager();
        this.catalog = new RadioBrowserClient();
        this.subscription = new PurchaseManager(false);

        this.initSession();

        ArrayList<StationLogo> list = RadioManager.getInstance().allRadios;
        Log.d("ANDROIDAUTO", "Radios: " + (list!=null ? "" + list.size() : "null"));
        if((RadioManager.getInstance().allRadios!=null) && (RadioManager.getInstance().allRadios.size()>0)) {
            playLastStation();
        } else {
            downloadStations();
        }

        Log.d("LIVE", "CREATE");

        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(xmlLoadedReceiver, new IntentFilter(Shared.kXMLLoaded));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(xmlLoadedReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(carUpdateReceiver);
        this.mediaSession.release();
        Log.d("LIVE", "DESTROY");
    }
}
