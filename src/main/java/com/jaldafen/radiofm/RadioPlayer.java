/*
 * Plays internet radio stations and keeps the screen, the media session, car listeners and widgets
 * in step with playback. A station chosen in the UI, by media buttons, through the media session
 * or by favorites navigation reaches startRadio, which makes it current, sets LOADING and either
 * loads it on a connected Cast device or passes its stream URL to the local MusicPlayer. Player
 * callbacks (Media3 listener, MediaPlayer listeners, Cast status callback) report back through
 * setState, which redraws through refreshUi and updateUi. Stream failures go through a fallback
 * chain before ERROR. A delay setting pauses playback for a countdown run by two Handlers. Most
 * outside entry points act on getActiveInstance rather than this, so when the service owns a
 * player, that player is the one driven.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dialogs.MessageDialog;
import callbacks.DialogCallback;
import app.settings.PauseSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldafen.radiofm.player.PlayerService;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

/**
 * Holds all playback state in plain mutable fields that are read and written by UI callbacks,
 * player listeners, Handler tasks and media-session callbacks.
 */
public class RadioPlayer implements PlaylistListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, Player.Listener {
    /**
     * Created lazily by getActiveInstance, and only when PlayerService has no active player and a
     * context exists; getInstance returns it as is, possibly null.
     */
    private static RadioPlayer instance;
    /**
     * Null means no station is selected. Several methods set it to null just before startRadio,
     * because startRadio treats the current station being passed again as a request to stop.
     */
    public StationLogo currentRadio;
    /**
     * Filled in from outside; areViewsBound checks only titleText, so the other view fields are
     * taken to be set whenever titleText is.
     */
    public PlayerViews views = new PlayerViews();
    /**
     * DELAYING covers the delay countdown; updateUi forces state to DELAYING whenever delaying is
     * true.
     */
    public enum PlaybackState { PLAYING, STOP, ERROR, PAUSED, LOADING, DELAYING };
    /**
     * Null until the first setState call; otherwise written through setState, except where
     * updateUi forces DELAYING.
     */
    public PlaybackState state;
    /**
     * Optional; stopPlayback is the only caller, and it calls onRadioStopped only.
     */
    public UpdateListener stateCallback;
    /**
     * Set by togglePlayPause when it pauses and cleared by startRadio; with the CONTINUE pause
     * type, updateUi uses it to show the paused-track text while the state is PLAYING.
     */
    public boolean pausedByUser = false;
    /**
     * Stays null when no context existed at construction, and every media-session method then
     * returns early.
     */
    private MediaSessionCompat mediaSession;
    public MusicPlayer audioPlayer = new MusicPlayer();
    private String logTag = "PLAYER";
    /**
     * Created together with countdownHandler in startDelayCountdown, so the cancel paths read a
     * non-null delayHandler as meaning both handlers exist.
     */
    private Handler delayHandler;
    private Handler countdownHandler;
    /**
     * Delay in seconds, where 0 means live; changed only in setDelay, which also passes it to the
     * audio player.
     */
    private int delaySeconds = 0;
    /**
     * Length of the current pause: how many seconds the delay grew, or the full delay when it
     * shrank and the station was restarted.
     */
    private int delayStep = 0;
    /**
     * Seconds left in the countdown, shown in timeText while DELAYING.
     */
    private int countdown = 0;
    private boolean delaying = false;
    private boolean castConnected = false;
    private boolean interstitialShown = false;
    private String showId3PrefKey = "ShowID3";
    private String showId3ChangedAction = "ShowID3Changed";
    /**
     * Posted countdown*1000 ms after the pause starts; it resumes audio, swaps the delay panel
     * back to the player panel and clears connecting so the countdown text is no longer shown.
     */
    private Runnable delayFinishedTask = new Runnable() { public void run() {
        resumePlayback();
        delaying = false;
        views.delayPanel.setVisibility(View.GONE);
        views.playerPanel.setVisibility(View.VISIBLE);
        connecting = false;
    }};
    /**
     * Ticks once per second. Example with a countdown of 5: the ticks at 1 to 4 s show 4, 3, 2 and
     * 1, and the tick at 5 s reaches 0 and does not reschedule, which is the same moment
     * delayFinishedTask resumes playback.
     */
    private Runnable countdownTask = new Runnable() { public void run() {
        countdown--;
        if (countdown > 0) {
            setState(PlaybackState.DELAYING);
            refreshUi();
            countdownHandler.postDelayed(countdownTask, 1000);
        }
    }};
    /**
     * Records whether audio was playing when focus was lost, so that only a loss that interrupted
     * playback restarts the station on AUDIOFOCUS_GAIN.
     */
    private boolean resumeAfterFocusLoss = false;
    /**
     * Together with errorCount, drives reportRepeatedErrors; setState resets errorCount once
     * playback reaches PLAYING.
     */
    private StationLogo lastErrorRadio = null;
    private int errorCount = 0;
    /**
     * Ducking is only logged and volume is left unchanged. A transient or permanent loss pauses
     * only a ready, playing player. Focus gain calls replayCurrentRadio, which restarts the stream
     * instead of resuming the paused buffer.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch(focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(logTag, "AUDIOFOCUS_LOSS_CANDUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT");
                    if (audioPlayer.isPlayerReady() && audioPlayer.isPlaying()) {
                        resumeAfterFocusLoss = true;
                        pauseLocal();
                    } else {
                        resumeAfterFocusLoss = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(logTag, "AUDIOFOCUS_LOSS");
                    if (audioPlayer.isPlayerReady() && audioPlayer.isPlaying()) {
                        resumeAfterFocusLoss = true;
                        pauseLocal();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(logTag, "AUDIOFOCUS_GAIN");
                    if (resumeAfterFocusLoss) replayCurrentRadio();
                    break;
            }
        }
    };
    /**
     * Counts replays of the same station made by handleError (at most 2); onPlayerReady resets it
     * to 0.
     */
    private int retryCount = 0;
    /**
     * Non-null exactly while it is registered with the content resolver, which keeps register and
     * unregister idempotent.
     */
    private VolumeObserver volumeObserver;
    /**
     * When true and the state is PLAYING, updateUi shows the stopping text and returns before the
     * play button, permission, service and widget updates.
     */
    private boolean forceStatusText = false;
    /**
     * Latest stream metadata title; updateUi shows it only while the ID3 preference is on.
     */
    private String nowPlayingTitle;
    private PlaylistLoader playlistLoader;
    /**
     * Keeps a single permission prompt in flight: the request methods return early while it is
     * set, and updateUi skips requesting notification permission.
     */
    private boolean actionPending = false;
    /**
     * True only during a delay countdown; updateUi then shows the countdown number instead of the
     * connecting text.
     */
    private boolean connecting = false;
    /**
     * Makes registerCastCallback attach only once per Cast session; setCastConnected clears it on
     * disconnect so the next session gets its own callback.
     */
    private boolean castListenerAttached = false;
    private RemoteMediaClient.Callback castCallback;
    public boolean playbackEnabled = false;
    /**
     * Set once the player has reported ready; handleError replays the station only when it is
     * true.
     */
    private boolean prepared = false;

    /**
     * Plain holder for the player screen's widgets, assigned by the screen that shows the player.
     */
    public class PlayerViews {
        public RelativeLayout playerLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView statusText;
        public TextView timeText;
        public ImageButton playButton;
        public Button delayApplyButton;
        public Button delayButton;
        public LinearLayout playerPanel;
        public ProgressBar progressBar;
        public RelativeLayout delayPanel;
        public ConstraintLayout infoLayout;
        public LinearLayout delayIndicator;
        public LinearLayout sleepTimerIndicator;
        /**
         * Swaps the progress bar and the play button so that exactly one of the two is visible.
         */
        public void setLoading(boolean loading) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            playButton.setVisibility(!loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs Shared.currentContext for the media session. The Cast callback attaches here only if a
     * Cast session is already connected; otherwise setCastConnected tries again later.
     */
    public RadioPlayer() {
        initMediaSession();
        registerCastCallback();
    }

    /**
     * Unlike getActiveInstance, it never creates the instance and ignores the service player.
     */
    public static RadioPlayer getInstance() { return instance; }

    /**
     * Creates the session that lock-screen, headset and car controls talk to. Every callback acts
     * on getActiveInstance, not on this object.
     */
    private void initMediaSession() {
        if (Shared.currentContext == null) return;
        mediaSession = new MediaSessionCompat(Shared.currentContext, "Player");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent i) {
            // Keys act only on ACTION_UP, so one press and release does one action; PLAY, PAUSE,
            // PLAY_PAUSE and HEADSETHOOK all toggle.
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                KeyEvent ke = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (ke.getAction() == KeyEvent.ACTION_UP) {
                    switch (ke.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: RadioPlayer.getActiveInstance().togglePlayPause(); break;
                        case KeyEvent.KEYCODE_MEDIA_STOP: RadioPlayer.getActiveInstance().stopPlayback(); break;
                        case KeyEvent.KEYCODE_HEADSETHOOK: RadioPlayer.getActiveInstance().togglePlayPause(); break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT: RadioPlayer.getActiveInstance().nextFavorite(); break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: RadioPlayer.getActiveInstance().previousFavorite(); break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY: RadioPlayer.getActiveInstance().togglePlayPause(); break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE: RadioPlayer.getActiveInstance().togglePlayPause(); break;
                    }
                    Log.d("MEDIA", "Recibido: " + ke.getKeyCode());
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(i.getAction())) {
                // headset unplugged
                if (i.hasExtra("state")) {
                    // A state extra of 0 means the headset was unplugged, and playback pauses so
                    // audio does not move to the speaker.
                    if (i.getIntExtra("state", 0) == 0) RadioPlayer.getActiveInstance().pauseLocal();
                }
            }
            // Returning true marks every delivered intent as handled, including ones that matched
            // no branch.
            return true;
        }
            public void onPause() { super.onPause();
                RadioPlayer.getActiveInstance().pauseLocal();
            }
            public void onPlay() { super.onPlay();
                // Runs through togglePlayPause, so a session play command follows the same rules
                // as the on-screen button, including cancelling a delay.
                RadioPlayer.getActiveInstance().togglePlayPause();
            }
            public void onPlayFromMediaId(String mediaId, Bundle extras) { super.onPlayFromMediaId(mediaId, extras);
                // The media id is looked up as a station id, and ids with no matching station are
                // ignored.
                StationLogo r = RadioManager.getInstance().getRadioWithId(mediaId);
                if (r != null) RadioPlayer.getActiveInstance().selectRadio(r);
            }
            public void onPlayFromSearch(String s, Bundle b) { super.onPlayFromSearch(s, b); }
            public void onSkipToNext() { super.onSkipToNext(); RadioPlayer.getActiveInstance().nextFavorite(); }
            public void onSkipToPrevious() { super.onSkipToPrevious(); RadioPlayer.getActiveInstance().previousFavorite(); }
            @Override
            public void onStop() {
                super.onStop();
                RadioPlayer.getActiveInstance().stopPlayback();
            }
            @Override
            public void onCommand(String action, Bundle extras, ResultReceiver cb) {
                super.onCommand(action, extras, cb);
            }
        });
        // Lets the session receive media buttons and transport controls so that the callbacks
        // above get them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Publishes the idle prompt before the session goes active, so controllers first see the
        // prompt rather than an empty session.
        updateIdleMediaSession();
        mediaSession.setActive(true);
    }

    /**
     * Idle state: STATE_NONE at position 0 and speed 1, a prompt title asking to pick a station,
     * and no artwork.
     */
    private void updateIdleMediaSession() {
        if (mediaSession == null) return;
        PlaybackStateCompat.Builder ps = new PlaybackStateCompat.Builder();
        ps.setActions(getPlaybackActions());
        ps.setState(PlaybackStateCompat.STATE_NONE, 0, 1);
        MediaMetadataCompat.Builder md = new MediaMetadataCompat.Builder();
        md.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Selecciona una emisora en la aplicación");
        md.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null);
        mediaSession.setMetadata(md.build());
        mediaSession.setPlaybackState(ps.build());
        // Car-facing receivers get the local "carUpdate" broadcast so they can read the session
        // state again.
        broadcastCarUpdate();
    }

    private void broadcastCarUpdate() {
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent("carUpdate"));
    }

    // Skip actions are only offered when there are favorites to move between
    private long getPlaybackActions() {
        // With a null list only play/pause is offered; an empty list adds play-from-id; one
        // favorite adds skip-next; two or more add skip-previous as well.
        if (RadioManager.getInstance().favorites == null) return PlaybackStateCompat.ACTION_PLAY_PAUSE;
        if (RadioManager.getInstance().favorites.size() == 0)
            return PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (RadioManager.getInstance().favorites.size() == 1)
            return PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        return PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }

    /**
     * Builds the session state from the active instance's state. PLAYING and PAUSED set artist and
     * station title; LOADING and ERROR set only the playback state.
     */
    private void updateMediaSessionMetadata() {
        if (currentRadio == null) {
            updateIdleMediaSession();
            return;
        }
        if (mediaSession == null) return;
        PlaybackStateCompat.Builder ps = new PlaybackStateCompat.Builder();
        ps.setActions(getPlaybackActions());
        MediaMetadataCompat.Builder md = new MediaMetadataCompat.Builder();
        // Artwork is loaded before the state switch, so it is attached in every state that reaches
        // setMetadata.
        md.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentRadio.loadBitmap());
        // Reads the active instance, which is a different object from this when the service owns
        // the player.
        if (RadioPlayer.getActiveInstance().currentRadio == null) {
            updateIdleMediaSession();
            return;
        }
        switch (RadioPlayer.getActiveInstance().state) {
            case PLAYING:
                md.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Radio FM");
                md.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().currentRadio.stationName);
                ps.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1);
                break;
            case PAUSED:
                md.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Radio FM");
                md.putString(MediaMetadataCompat.METADATA_KEY_TITLE, RadioPlayer.getActiveInstance().currentRadio.stationName);
                ps.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1);
                break;
            case LOADING:
                ps.setState(PlaybackStateCompat.STATE_CONNECTING, 0, 1);
                break;
            case ERROR:
                ps.setState(PlaybackStateCompat.STATE_ERROR, 0, 1);
                break;
            case STOP:
                updateIdleMediaSession();
                break;
        }
        mediaSession.setMetadata(md.build());
        mediaSession.setPlaybackState(ps.build());
    }

    /**
     * Order: the service's player, then this class's lazy singleton once a context exists,
     * otherwise null.
     */
    public static RadioPlayer getActiveInstance() {
        if (PlayerService.activePlayer != null) return PlayerService.activePlayer;
        if (instance == null && Shared.currentContext != null) instance = new RadioPlayer();
        return instance;
    }

    /**
     * STOP is stored but triggers no redraw here, so stopPlayback refreshes the session itself.
     * ERROR feeds the repeated-error count, PLAYING resets it, and the redraw is posted to the
     * main looper so callers on any thread can use this.
     */
    public void setState(PlaybackState s) {
        state = s;
        if (state == PlaybackState.STOP) return;
        if (Shared.currentContext == null) return;
        if (state == PlaybackState.ERROR) reportRepeatedErrors();
        else if (state == PlaybackState.PLAYING) errorCount = 0;
        new Handler(Shared.currentContext.getMainLooper()).post( new Runnable() { public void run()  {
            refreshUi();
        }});
    }

    public void markNeedsReload() {
        // The flag lives on the audio player; this class only sets it.
        audioPlayer.needsReload =  true;
    }

    public void setForceStatusText(boolean v) {
        // Does nothing when the value is unchanged, which avoids a redraw for every repeated call.
        if (v == forceStatusText) return;
        forceStatusText = v;
        refreshUi();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // A player that stops playing while the state is STOP stays STOP, so a stopped station is
        // not shown as paused.
        if (isPlaying) setState(PlaybackState.PLAYING);
        else if (state != PlaybackState.STOP) setState(PlaybackState.PAUSED);
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        handleError(e);
    }

    private String toHttpUrl(StationLogo s) {
        return s.streamUrl.replace("https://", "http://");
    }

    /**
     * Fallback order: a TLS handshake failure replays over HTTP; otherwise a playlist is loaded
     * once, its URLs are tried in turn, then the station is replayed up to twice, and only after
     * that ERROR is set. Example with two playlist URLs: errors play url[0], then url[1]; the
     * third error fails 2 >= 3 and falls to the retries.
     */
    private void handleError(Exception ex) {
        if (currentRadio == null) return;
        if (isCertificateError(ex)) {
            Log.d("CERT", "Por el certificado");
            playUrl(toHttpUrl(currentRadio));
            return;
        }
        if (currentRadio.playlistUrls == null) {
            // An empty list is assigned before the loader starts, so errors during loading skip
            // the loader branch and take the retry or ERROR branch.
            currentRadio.playlistUrls = new ArrayList();
            playlistLoader = new PlaylistLoader(currentRadio, this);
            playlistLoader.execute();
        } else if (currentRadio.playlistUrls.size() != 0 && currentRadio.playlistUrls.size() >= currentRadio.playlistIndex + 1) {
            playUrl((String) currentRadio.playlistUrls.get(currentRadio.playlistIndex));
            currentRadio.playlistIndex++;
        } else if (prepared && retryCount < 2) {
            retryCount++;
            replayCurrentRadio();
        } else {
            setState(PlaybackState.ERROR);
        }
    }

    /**
     * Examples: 0 to 10 s gives delayStep 10, and the playing stream pauses for 10 s. 10 to 5 s
     * gives delayStep -5, so the station restarts and waits 5 s. Any value to 0 cancels pending
     * tasks and restarts live. currentRadio is nulled first so startRadio does not read the
     * restart as a stop.
     */
    public void setDelay(int secondsDelay) {
        int old = delaySeconds;
        if (delaySeconds != secondsDelay) {
            delaySeconds = secondsDelay;
            audioPlayer.setMode(delaySeconds);
            flushUi();
            StationLogo radio = currentRadio;
            delaying = delaySeconds > 0;
            if (delaying) {
                countdown = delaySeconds;
                delayStep = delaySeconds - old;
                if (delayStep > 0) startDelayCountdown();
                else {
                    delayStep = delaySeconds;
                    currentRadio = null;
                    startRadio(radio, true);
                }
            } else {
                if (delayHandler != null) {
                    delayHandler.removeCallbacks(delayFinishedTask);
                    countdownHandler.removeCallbacks(countdownTask);
                    connecting = false;
                }
                currentRadio = null;
                startRadio(radio, true);
            }
        }
        // Runs even when the delay did not change, so the indicators always match the current
        // delay and sleep timer.
        updateIndicators();
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    /**
     * Acts only while audio is playing. When a restart is still loading, onPlayerReady calls it
     * again because delaying stays true. Earlier tasks are cancelled first so two countdowns never
     * both resume playback.
     */
    private void startDelayCountdown() {
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayFinishedTask);
            countdownHandler.removeCallbacks(countdownTask);
        }
        if (audioPlayer.isPlaying()) {
            pausePlayback();
            countdown = delayStep;
            setState(PlaybackState.DELAYING);
            connecting = true;
            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread such as the main thread.
            delayHandler = new Handler();
            delayHandler.postDelayed(delayFinishedTask, countdown * 1000L);
            countdownHandler = new Handler();
            countdownHandler.postDelayed(countdownTask, 1000);
            refreshUi();
        }
    }

    /**
     * Only real transitions act: on connect, local playback moves to Cast; on disconnect, a
     * station that was PLAYING restarts locally. The change broadcast goes out only when the value
     * changed, and the closing registerCastCallback attaches to a newly connected session.
     */
    public void setCastConnected(boolean connected) {
        boolean current = castConnected;
        castConnected = connected;
        if (!current && connected) reloadCastRadio();
        else if (current && !connected) {
            restoreLocalPlayback();
            castListenerAttached = false;
        }
        if (current != castConnected) LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kRemoteSessionChanged));
        refreshUi();
        registerCastCallback();
    }

    public boolean isCastConnected() {
        return castConnected;
    }

    private void reloadCastRadio() {
        // Moves a station to Cast only when it is playing locally; a paused or idle player is left
        // as it is.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopPlayback();
            loadCastMedia(currentRadio);
        }
    }

    private void restoreLocalPlayback() {
        // Runs after castConnected is already false, so selectRadio takes the local path;
        // currentRadio is nulled so the call starts the station instead of stopping it.
        if (currentRadio != null && state == PlaybackState.PLAYING) {
            StationLogo previous = currentRadio;
            currentRadio = null;
            selectRadio(previous);
        }
    }

    public void nextFavorite() {
        // Wraps from the last favorite to the first and starts at the first when the current
        // station is not a favorite. Example [A,B,C] with C current: 3 > 3 fails, so A plays.
        // Nothing happens while no station is current.
        if (currentRadio != null && RadioManager.getInstance().favorites.size() > 0) {
            int position = RadioManager.getInstance().indexOfRadioFavorite(currentRadio);
            StationLogo station = null;
            if (position >=0 ){
                if (RadioManager.getInstance().favorites.size() > position + 1) {
                    station = RadioManager.getInstance().getFavoriteFromPosition(position + 1);
                } else station = RadioManager.getInstance().getFavoriteFromPosition(0);
            }
            else station = RadioManager.getInstance().getFavoriteFromPosition(0);
            selectRadio(station);
        }
    }

    public void previousFavorite() {
        // Mirror of nextFavorite: from position 0, or from a station that is not a favorite, it
        // goes to the last favorite. Example [A,B,C] with A current: C.
        if (currentRadio != null && RadioManager.getInstance().favorites.size() > 0) {
            int position = RadioManager.getInstance().indexOfRadioFavorite(currentRadio);
            StationLogo station = null;
            if (position >=0 ){
                if (position > 0) station = RadioManager.getInstance().getFavoriteFromPosition(position - 1);
                else station = RadioManager.getInstance().getFavoriteFromPosition(RadioManager.getInstance().favorites.size() - 1);
            }
            else station = RadioManager.getInstance().getFavoriteFromPosition(RadioManager.getInstance().favorites.size() - 1);
            selectRadio(station);
        }
    }

    public void selectRadio(StationLogo logo) {
        // Passes loadCall false, so while a delay is set (or Cast is connected), startRadio
        // cancels the delay and the station restarts live.
        startRadio(logo, false);
    }

    /**
     * Nulling the station first makes startRadio restart it instead of treating the call as a
     * stop.
     */
    public void restartCurrentRadio() {
        StationLogo radio = currentRadio;
        if (radio != null) {
            currentRadio = null;
            selectRadio(radio);
        }
    }

    private void pausePlayback() {
        // The pause command goes to the Cast device when connected, otherwise to the local player;
        // the state and the icon change either way.
        if (!pauseCast()) audioPlayer.pause();
        setState(PlaybackState.PAUSED);
        if (areViewsBound()) views.playButton.setImageResource(R.drawable.ic_play_gray);
    }

    /**
     * Returns true when the command went to a connected Cast device, which tells the caller to
     * skip the local player.
     */
    private boolean pauseCast() {
        RemoteMediaClient remoteMediaClient = getCastSession();
        if (isCastConnected() && remoteMediaClient != null) {
            remoteMediaClient.pause();
            return true;
        }
        return false;
    }

    private void resumePlayback() {
        // Clears the countdown so a resumed stream never shows a leftover delay count.
        countdown = 0;
        if (!resumeCast()) audioPlayer.resume();
        setState(PlaybackState.PLAYING);
        if (areViewsBound()) views.playButton.setImageResource(R.mipmap.ic_pause_7_32dp);
    }

    private boolean resumeCast() {
        RemoteMediaClient remoteMediaClient = getCastSession();
        if (isCastConnected() && remoteMediaClient != null) {
            remoteMediaClient.play();
            return true;
        }
        return false;
    }

    /**
     * When an activity exists, play runs on its UI thread; otherwise it runs on the caller's
     * thread. Failures caught here are only logged, with no state change.
     */
    private void playUrl(String url) {
        try {
            final RadioPlayer player = this;
            if (Shared.currentActivity != null) {
                Shared.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        audioPlayer.play(player, url);
                    }});
            }
            else audioPlayer.play(this, url);
        } catch (Exception ex) {
            Log.d("PLAYER_ERROR", ex.getMessage());
        }
    }

    private boolean shouldShowChromecastWarning() {
        // Defaults to true, so the general incompatibility text shows the first time and the
        // station-specific text after that.
        return Shared.preferences().getBoolean(Shared.preferencesFirstTimeChromecastWarning, true);
    }

    private boolean isChromecastAvailable() {
        // Cast is used only when Play services report SUCCESS; getCastSession returns null
        // otherwise.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Shared.currentContext) == ConnectionResult.SUCCESS;
    }

    /**
     * A station that is not castable gets a dialog whose two buttons both stop playback; the
     * contact button also opens the contact form when the current activity is exactly
     * MainActivity. A castable station loads its stream URL as a buffered audio stream with
     * autoplay.
     */
    private void loadCastMedia(final StationLogo s) {
        if (!s.isCastable()) {
            String title = "No compatible con Chromecast";
            final String message = shouldShowChromecastWarning() ?
                "Un porcentaje muy reducido de emisoras emiten su señal en un formato que no es compatible con los estándares que requiere Google para Chromecast. Las hemos marcado con un icono para que puedas identificarlas.\n\nSentimos las molestias ocasionadas, pero es un problema ajeno a la app. Si tienes alguna duda o pregunta puedes contactarnos y estaremos encantados de resolverla. Gracias por tu comprensión."
                : "La emisora " + s.stationName + " emite en un formato que no es compatible con los estándares que requiere Google para Chromecast.\n\nSentimos las molestias ocasionadas, pero es un problema ajeno a la app. Si tienes alguna duda o pregunta puedes contactarnos y estaremos encantados de resolverla. Gracias por tu comprensión.";
            // Cleared each time the dialog is built, so the long general text appears only once.
            markChromecastWarningShown();
            new MessageDialog(Shared.currentActivity, title, message).setButtons("Escoger otra emisora", new DialogCallback(){
                public void onClick() {
                    Shared.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            stopPlayback();
                        }});
                }}, "Contacto", new DialogCallback(){
                public void onClick() {
                    Shared.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            stopPlayback();
                            if (Shared.currentActivity != null && Shared.currentActivity.getClass() == MainActivity.class) {
                                MainActivity ma = (MainActivity) Shared.currentActivity;
                                ma.openContactForm();
                            }
                        }});
                }}, null, null);
            return;
        }
        RemoteMediaClient remoteMediaClient = getCastSession();
        // No-op when no Cast session is connected.
        if (remoteMediaClient != null) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, s.stationName);
            mediaMetadata.addImage(new WebImage(Uri.parse("https://media.example:3334/chromecast/cast.png")));
            MediaInfo mediaInfo = new MediaInfo.Builder(s.streamUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("audio/m3u8").setMetadata(mediaMetadata).build();
            remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder().setAutoplay(true).build());
        }
    }

    /**
     * Maps Cast buffering, playing and paused states onto local states. Other Cast states, such as
     * idle, leave the local state unchanged.
     */
    private void registerCastCallback() {
        if (castListenerAttached) return;
        final RemoteMediaClient session = getCastSession();
        if (session != null) {
            castCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    MediaStatus status = session.getMediaStatus();
                    if (status != null) {
                        switch (status.getPlayerState()) {
                            case MediaStatus.PLAYER_STATE_BUFFERING:
                                setState(PlaybackState.LOADING);
                                break;
                            case MediaStatus.PLAYER_STATE_PLAYING:
                                setState(PlaybackState.PLAYING);
                                break;
                            case MediaStatus.PLAYER_STATE_PAUSED:
                                setState(PlaybackState.PAUSED);
                                break;
                        }
                    }
                }
            };
            session.registerCallback(castCallback);
            castListenerAttached = true;
        }
    }

    /**
     * Returns the remote media client of a connected Cast session, or null when there is no
     * context, no Play services, no connected session or any exception.
     */
    public RemoteMediaClient getCastSession() {
        try {
            if (Shared.currentContext == null) return null;
            if (!isChromecastAvailable()) return null;
            ExecutorService es = Executors.newSingleThreadExecutor();
            CastContext castContext = CastContext.getSharedInstance(Shared.currentContext, es).getResult();
            if (castContext != null) {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (castSession != null && castSession.isConnected()) return castSession.getRemoteMediaClient();
            }
        } catch (Exception ex) {}
        return null;
    }

    /**
     * Selecting the current station again stops it, which makes the same call a toggle. loadCall
     * is true for internal restarts (setDelay, replays), which keep the delay; a user selection
     * cancels the delay through setDelay(0), and that call starts the station itself.
     */
    public void startRadio(StationLogo logo, boolean loadCall) {
        if (logo == currentRadio) {
            stopPlayback();
            return;
        }
        // Recomputes prepared from the retry count before the new attempt.
        prepared = retryCount != 0 && (!prepared || retryCount != 1);
        currentRadio = logo;
        pausedByUser = false;
        // Resets the playlist position so handleError's fallback chain starts from the first URL.
        currentRadio.playlistIndex = 0;
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kPlayerActive));
        setState(PlaybackState.LOADING);
        registerVolumeObserver();
        applyTextSizes();
        // Cancelling a delay in force starts the station itself (setDelay): it is not started twice
        if ((!loadCall || isCastConnected()) && delaySeconds != 0) { setDelay(0); return; }
        if (areViewsBound()) {
            views.titleText.setText(currentRadio.stationName);
            setState(PlaybackState.LOADING);
            views.coverImage.setImageBitmap(currentRadio.loadBitmap());
        }
        if (!castConnected) Shared.checkVolume();
        // The station is not saved as the last one while a delay is running.
        if (!delaying) saveLastRadioId();
        // The interstitial request goes out at most once per RadioPlayer, only with no delay, and
        // only when the stored open count is above 2.
        if (getDelaySeconds() == 0 && !interstitialShown) {
            if (Shared.preferences().getLong(Shared.kTimesOpened, 0) > 2) {
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowInterstitial));
                interstitialShown = true;
            }
        }
        // On Android 13 and later, the foreground service starts only from a permission grant or
        // from updateUi. Below that it starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationPermissionManager.getInstance().isPermissionGranted() && !NotificationPermissionManager.getInstance().isCanceledByUser() && !Shared.grantedBatteryOptimization() && !Shared.preferences().getBoolean("battery-permission-showed", false)) {
                actionPending = true;
                new AlertDialog.Builder(Shared.currentActivity).setTitle("Permisos necesarios").setMessage("Para poder usar esta app en segundo plano sin cortes y mostrarte el reproductor en el panel de notificaciones, necesitamos tu permiso.\n\nJamás te enviaremos notificaciones de ningún tipo, y puedes modificar tu decisión en cualquier momento.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    // actionPending is cleared before the call because requestBatteryPermission
                    // returns early while it is set.
                    public void onClick(DialogInterface dialog, int id) { actionPending = false; requestBatteryPermission(); }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { NotificationPermissionManager.getInstance().markCanceled();
                        Shared.preferencesEditor().putBoolean("battery-permission-showed", true).commit();
                        Shared.requestBatteryOptimizationPermission();
                    }
                }).show();
            } else if (!Shared.grantedBatteryOptimization() && !Shared.preferences().getBoolean("battery-permission-showed", false)) { Shared.showAlertRestricted(); showExtraFeaturesTip(); }
        } else {
            if (!Shared.preferences().getBoolean("battery-permission-showed", false)) Shared.showAlertRestricted();
            startForegroundPlayback();
        }
        // An exact class match: only objects whose runtime class is Station itself skip the
        // frequent and favorites update and the selection broadcast.
        if (!logo.getClass().equals(Station.class)) {
            RadioManager.getInstance().updateFrequentLastFavorites(logo);
            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kRadioSelected));
        }
        if (isCastConnected()) loadCastMedia(logo);
        else playUrl(logo.streamUrl);
        updateIndicators();
    }

    /**
     * Only the cause two levels down is checked, and only an exact SSLHandshakeException matches.
     * A null exception, as passed from MediaPlayer errors, gives false.
     */
    private boolean isCertificateError(Exception ex) {
        if (ex == null) return false;
        Throwable e1 = ex.getCause();
        if (e1 != null) {
            Throwable e2 = e1.getCause();
            if (e2 != null) return e2.getClass().equals(SSLHandshakeException.class);
        }
        return false;
    }

    /**
     * Keeps the delay because loadCall is true. With no station current, startRadio(null) matches
     * the null currentRadio and so calls stopPlayback.
     */
    public void replayCurrentRadio() {
        StationLogo radio = currentRadio;
        currentRadio = null;
        startRadio(radio, true);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // READY plays only if the state was PLAYING or LOADING, so a player that was paused stays
        // paused when it becomes ready; volume is then ramped. BUFFERING shows LOADING, and other
        // player states are ignored.
        switch (playbackState) {
            case Player.STATE_READY:
                onPlayerReady(state == PlaybackState.PLAYING || state == PlaybackState.LOADING);
                audioPlayer.rampVolumeTwice();
                break;
            case Player.STATE_BUFFERING:
                setState(PlaybackState.LOADING);
                break;
        }
    }

    /**
     * Called from the MediaPlayer path, which always starts playback once prepared.
     */
    private void onPlayerPrepared() {
        onPlayerReady(true);
    }

    /**
     * Resets the retry budget for the next failure. While a delay is active, the countdown then
     * pauses the audio just resumed. Otherwise it sets PLAYING, or STOP when the station was
     * cleared while loading.
     */
    private void onPlayerReady(boolean play) {
        prepared = true;
        retryCount = 0;
        if (play) resumePlayback();
        if (delaying) startDelayCountdown();
        else {
            if (audioPlayer.isPlaying()) {
                if (!delaying) setState(PlaybackState.PLAYING);
            } else if (currentRadio == null) setState(PlaybackState.STOP);
        }
        Log.d(logTag, "Prepared");
    }

    private void markChromecastWarningShown() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(Shared.preferencesFirstTimeChromecastWarning, false);
        // commit writes synchronously, so the next shouldShowChromecastWarning call already sees
        // false.
        editor.commit();
    }

    /**
     * Asks for notification permission and then for battery-optimization exemption whatever the
     * answer; the foreground service starts only on a grant.
     */
    private void requestBatteryPermission() {
        if (Shared.currentContext == null) return;
        if (actionPending) return;
        if (Shared.currentActivity != null) {
            actionPending = true;
            NotificationPermissionManager.getInstance().requestPermissionDirect(new NotificationPermissionManager.PermissionCallback() {
                public void onResult(boolean granted) {
                    if (granted) startForegroundPlayback();
                    Shared.requestBatteryOptimizationPermission();
                    actionPending = false;
                }});
        }
    }

    /**
     * Checks the active instance, not this one, for a current station. The start action goes to
     * NotificationPlayerService through startForegroundService on API 26 and later and through
     * startService before that; any failure is ignored.
     */
    public void startForegroundPlayback() {
        if (RadioPlayer.getActiveInstance() == null) return;
        if (RadioPlayer.getActiveInstance().currentRadio == null) return;
        try {
            Intent serviceIntent = new Intent(Shared.currentContext, NotificationPlayerService.class);
            serviceIntent.setAction("com.jaldafen.radiofm.action.startforeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Shared.currentContext.startForegroundService(serviceIntent);
                else Shared.currentContext.startForegroundService(serviceIntent);
            } else Shared.currentContext.startService(serviceIntent);
        } catch (Exception err) {}
    }

    /**
     * The stop action is sent as a service command, not as stopService, so the service handles its
     * own shutdown; failures are ignored.
     */
    private void stopForegroundService() {
        try {
            Intent serviceIntent = new Intent(Shared.currentContext, NotificationPlayerService.class);
            serviceIntent.setAction("com.jaldafen.radiofm.action.stopforeground");
            Shared.currentContext.startService(serviceIntent);
        } catch (Exception err) {}
    }

    /**
     * STOP, the service stop and the delay cancel run only when the player reports ready; all
     * other cleanup always runs. The session is updated directly because setState(STOP) does not
     * redraw, and with currentRadio null it shows the idle prompt.
     */
    public void stopPlayback() {
        audioPlayer.stopPlayback();
        if (audioPlayer.isPlayerReady()) {
            setState(PlaybackState.STOP);
            stopForegroundService();
            if (delayHandler != null) {
                delayHandler.removeCallbacks(delayFinishedTask);
                countdownHandler.removeCallbacks(countdownTask);
            }
            delaying = false;
        }
        unregisterVolumeObserver();
        stopCast();
        currentRadio = null;
        if (stateCallback != null) stateCallback.onRadioStopped();
        if (Shared.currentContext != null) {
            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kRadioStop));
            Shared.updateWidgets(Shared.currentContext, null);
        }
        updateMediaSessionMetadata();
    }

    /**
     * Returns true only when a stop command was sent to a connected Cast device.
     */
    private boolean stopCast() {
        RemoteMediaClient remoteMediaClient = getCastSession();
        if (isCastConnected() && remoteMediaClient != null) {
            remoteMediaClient.stop();
            return true;
        }
        return false;
    }

    private boolean areViewsBound() {
        // titleText stands in for the whole view set being bound.
        return views.titleText != null;
    }

    public void showStatusText(String m) {
        // A negative duration schedules no timer, so the message stays until the next redraw.
        showStatusText(m, -1);
    }

    /**
     * A positive duration schedules refreshUi after that many seconds, e.g. 3 gives 3000 ms, which
     * restores the normal status text; the Timer thread hands the redraw to the UI thread.
     */
    public void showStatusText(String statusText, long seconds) {
        if (views != null) {
            views.statusText.setText(statusText);
            views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_important));
            if (seconds > 0) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() { public void run() {
                    Shared.currentActivity.runOnUiThread(new Runnable() { public void run() {
                        refreshUi();
                    }});
                }};
                timer.schedule(task, seconds * 1000);
            }
        }
    }

    public void flushUi() {
        if (Shared.currentActivity != null) {
            Shared.currentActivity.runOnUiThread(new Runnable() { public void run() {
            }});
        }
    }

    public void refreshUi() {
        // Runs on the UI thread when an activity exists, otherwise on the caller's thread, which
        // is acceptable because updateUi returns before touching views when there is no activity.
        if (Shared.currentActivity != null) Shared.currentActivity.runOnUiThread(new Runnable() { public void run() { updateUi(); }});
        else updateUi();
    }

    /**
     * The car broadcast and the media session update run on every call; the view work needs a
     * current station, bound views and an activity. Views are first reset to defaults so each
     * state below changes only what differs. Play icon, foreground service and widgets follow.
     */
    public void updateUi() {
        broadcastCarUpdate();
        updateMediaSessionMetadata();
        if (currentRadio == null) return;
        if (!areViewsBound() || Shared.currentActivity == null) return;
        views.infoLayout.setVisibility(View.VISIBLE);
        views.timeText.setVisibility(View.GONE);
        views.titleText.setText(currentRadio.stationName);
        views.coverImage.setImageBitmap(currentRadio.loadBitmap());
        PauseSettings.PauseType pauseType = PauseSettings.getInstance().pauseType;
        // Overwrites the stored state itself, not just what is displayed, so later readers also
        // see DELAYING.
        if (delaying) state = PlaybackState.DELAYING;
        views.delayApplyButton.setText(R.string.stop);
        views.setLoading(false);
        switch (state) {
            case STOP: break;
            case PLAYING:
                // Returns early, skipping the icon, permission, service and widget updates for
                // this redraw.
                if (forceStatusText) {
                    views.statusText.setText(R.string.stopping);
                    views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.colorAccent));
                    return;
                } else {
                    // Priority: delay text, then the ID3 title, then the paused-track text, then
                    // the normal playing text.
                    if (delaySeconds > 0) {
                        views.statusText.setText(Shared.currentContext.getString(R.string.delay_text, delaySeconds));
                    } else if (nowPlayingTitle != null && isShowId3Enabled()) {
                        views.statusText.setText(nowPlayingTitle);
                    } else if (pausedByUser && pauseType == PauseSettings.PauseType.CONTINUE) {
                        views.statusText.setText(Shared.currentContext.getString(R.string.trackpaused_information));
                    } else views.statusText.setText(Shared.currentContext.getString(R.string.playing_information));
                    views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status));
                }
                break;
            case PAUSED:
                views.statusText.setText(Shared.currentContext.getString(R.string.stoped_information));
                views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_pause));
                break;
            case LOADING:
                views.statusText.setText(Shared.currentContext.getString(R.string.loading_information));
                if (isCastConnected()) views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_important));
                else views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_loading));
                views.setLoading(true);
                break;
            case ERROR:
                // Offers retry only when the audio player reports more than ten seconds of
                // playback.
                if (RadioPlayer.getActiveInstance().canRetryStream()) views.statusText.setText(Shared.currentContext.getString(R.string.error_message_retry));
                else views.statusText.setText(Shared.currentContext.getString(R.string.error_message_no_retry));
                views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_error));
                break;
            case DELAYING:
                views.statusText.setText("Aplicando retardo");
                // The countdown is shown only while connecting; otherwise the connecting text is
                // shown.
                if (connecting) views.timeText.setText("Aplicando retardo: " + countdown);
                else views.timeText.setText("Conectando...");
                views.infoLayout.setVisibility(View.GONE);
                views.timeText.setVisibility(View.VISIBLE);
                views.statusText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.text_status_loading));
                views.delayApplyButton.setText(R.string.cancel_delay);
                break;
        }
        if (audioPlayer != null) {
            // Any delay shows the sand clock; otherwise the icon follows whether local audio is
            // playing.
            if (state == PlaybackState.DELAYING || delaySeconds > 0) views.playButton.setImageResource(R.mipmap.ic_sand_clock_7_32dp);
            else if (!audioPlayer.isPlaying()) views.playButton.setImageResource(R.mipmap.ic_play_7_32dp);
            else views.playButton.setImageResource(R.mipmap.ic_pause_7_32dp);
        }
        // While casting, the icon follows the Cast-reported PAUSED state instead of the idle local
        // player.
        if (isCastConnected()) {
            if (state == PlaybackState.PAUSED) views.playButton.setImageResource(R.mipmap.ic_play_7_32dp);
            else views.playButton.setImageResource(R.mipmap.ic_pause_7_32dp);
        }
        // Every redraw may request notification permission (Android 13 and later) or start the
        // foreground service (earlier versions).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!actionPending) requestNotificationPermission();
        } else startForegroundPlayback();
        Shared.updateWidgets(Shared.currentContext, null);
    }

    /**
     * Dialog-based counterpart of requestBatteryPermission: starts the service on a grant and does
     * not ask for battery exemption.
     */
    private void requestNotificationPermission() {
        if (Shared.currentContext == null) return;
        if (actionPending) return;
        if (Shared.currentActivity != null) {
            actionPending = true;
            NotificationPermissionManager.getInstance().requestPermissionWithDialog(new NotificationPermissionManager.PermissionCallback() {
                public void onResult(boolean granted) {
                    if (granted) startForegroundPlayback();
                    actionPending = false;
                }});
        }
    }

    /**
     * Saved with commit before the redraw so isShowId3Enabled already returns the new value.
     */
    public void setShowId3Enabled(boolean state) {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(showId3PrefKey, state);
        editor.commit();
        refreshUi();
    }

    public boolean isShowId3Enabled() {
        // Defaults to false, so stream titles stay hidden until the user turns them on.
        return Shared.preferences().getBoolean(showId3PrefKey, false);
    }

    /**
     * Values are captured before posting so the UI-thread task uses the state from the moment of
     * the call.
     */
    public void updateIndicators() {
        if (Shared.currentActivity == null || !areViewsBound()) return;
        final boolean showDelay = delaySeconds > 0;
        final boolean showTimer = SleepTimer.getInstance().running;
        Shared.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                views.sleepTimerIndicator.setVisibility(showTimer ? View.VISIBLE : View.GONE);
                views.delayIndicator.setVisibility(showDelay ? View.VISIBLE : View.GONE);
            }});
    }

    public boolean canRetryStream() {
        // Decides between the retry and no-retry error texts.
        return audioPlayer.isPastTenSeconds();
    }

    private void saveLastRadioId() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        // Assumes a current station; startRadio calls this right after assigning one.
        editor.putString(Shared.preferencesInitialLastRadioId, currentRadio.stationId);
        editor.commit();
    }

    /**
     * Watches every change under Settings.System (descendants included), with callbacks on the
     * calling thread's Looper; a second call is a no-op.
     */
    private void registerVolumeObserver() {
        if (Shared.currentContext == null) return;
        if (volumeObserver != null) return;
        Handler handler = new Handler();
        volumeObserver = new VolumeObserver(handler);
        Shared.currentContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private void unregisterVolumeObserver() {
        if (Shared.currentContext == null) return;
        if (volumeObserver == null) return;
        Shared.currentContext.getContentResolver().unregisterContentObserver(volumeObserver);
        volumeObserver = null;
    }

    /**
     * The list is stored on the station even if the user has moved on, but it plays only if that
     * station is still current. A failed load sets ERROR with no further retry.
     */
    @Override
    public void onPlaylistLoaded(StationLogo station, boolean success, ArrayList relatedList) {
        if (success) {
            station.playlistUrls = relatedList;
            if (currentRadio == station) playUrl((String) relatedList.get(currentRadio.playlistIndex));
        } else setState(PlaybackState.ERROR);
    }

    // After errors on five different stations in a row, suggest restarting the device
    private void reportRepeatedErrors() {
        // A station only counts when it differs from the previous failing one. Example: A, B, A
        // counts 3, but A, A counts 1. Five such errors show the restart dialog and reset the
        // count.
        if (currentRadio != lastErrorRadio) {
            lastErrorRadio = currentRadio;
            errorCount++;
            if (errorCount >= 5) {
                Shared.currentActivity.runOnUiThread(new Runnable() { public void run()  {
                    new MessageDialog(Shared.currentContext, "Reinicia el dispositivo", "Se han detectado errores de conexión con diferentes emisoras. Si los errores persisten, es recomendable que reinicies el dispositivo.\n\nDisculpa las molestias.").setButtons("Aceptar",  new DialogCallback() {  public void onClick() { } }, null, null, null, null);
                }});
                errorCount = 0;
            }
        }
    }

    /**
     * Sizes come from AppSettings; bad-vision mode also makes the status text bold.
     */
    public void applyTextSizes() {
        if (Shared.currentActivity == null || !areViewsBound()) return;
        views.titleText.setTextSize(AppSettings.getInstance().getLargeTextSize());
        views.statusText.setTextSize(AppSettings.getInstance().getSmallTextSize());
        views.statusText.setTypeface(null, AppSettings.getInstance().isBadVisionMode() ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onMediaMetadataChanged(androidx.media3.common.MediaMetadata mediaMetadata) {
        // Reapplying the current state redraws with the new title; a null title clears it without
        // a redraw.
        if (mediaMetadata.title != null) {
            nowPlayingTitle = mediaMetadata.title.toString();
            setState(state);
            broadcastCarUpdate();
        } else nowPlayingTitle = null;
    }

    public String getNowPlayingTitle() {
        return nowPlayingTitle;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // No exception is passed, so the certificate check is skipped. Returning false means
        // MediaPlayer goes on to call its completion listener.
        handleError(null);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Always plays, unlike the Media3 ready path, which respects a paused state.
        onPlayerPrepared();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {}

    public void showExtraFeaturesTip() {
        if (Shared.currentActivity == null) return;
        // Shown until the user taps the button, which stores the flag that suppresses it.
        if (Shared.preferences().getBoolean("showChangesMenuExtra", false)) return;
        new MessageDialog(Shared.currentActivity, "Funciones adicionales", "Las funciones adicionales como el ecualizador, el retardo o el temporizador de apagado se encuentran en la parte superior derecha, pulsando el botón de tres puntos.").setButtons("Entendido", new DialogCallback() {
            public void onClick() {
                SharedPreferences.Editor editor = Shared.preferencesEditor();
                editor.putBoolean("showChangesMenuExtra", true);
                editor.commit();
            }}, null, null, null, null);
    }

    /**
     * Cast takes precedence; the local player acts only when it is ready. Playing without a delay
     * pauses and marks a user pause. Any delay is cancelled, which restarts live. Otherwise the
     * LIVE pause type restarts the stream, and other types resume the buffered audio.
     */
    public void togglePlayPause() {
        if (toggleCastPlayPause()) return;
        if (audioPlayer.isPlayerReady()) {
            Log.d("PAUSE", "Status: " + state + " delay: " + delaySeconds);
            if (state == PlaybackState.PLAYING && delaySeconds == 0) {
                pauseLocal();
                pausedByUser = true;
            } else if (state == PlaybackState.DELAYING || delaySeconds > 0) setDelay(0);
            else {
                if (PauseSettings.getInstance().pauseType == PauseSettings.PauseType.LIVE) replayCurrentRadio();
                else resumePlayback();
            }
        }
    }

    /**
     * Returns true when a Cast device handled the toggle, which tells the caller to leave the
     * local player alone.
     */
    private boolean toggleCastPlayPause() {
        RemoteMediaClient remoteMediaClient = getCastSession();
        if (isCastConnected() && remoteMediaClient != null) {
            if (remoteMediaClient.isPlaying()) remoteMediaClient.pause();
            else remoteMediaClient.play();
            return true;
        }
        return false;
    }

    /**
     * Sets PAUSED before pausing; when Cast is connected, it pauses the Cast device and not the
     * local player.
     */
    public void pauseLocal() { 
        setState(PlaybackState.PAUSED);
        if (pauseCast()) return;
        audioPlayer.pause();
    }

}
