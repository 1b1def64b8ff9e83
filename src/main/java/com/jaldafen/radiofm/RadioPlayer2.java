/*
 * Checks a station stream with a muted ExoPlayer and reports the result through the two Runnables
 * given to the constructor. The constructor builds the player, so it exists before any prepare.
 * play() resets the per-play state and prepares the station's stream URL. The player reports back
 * through onIsPlayingChanged (ready) or onPlayerError, which starts a PlaylistLoader once. Its
 * result comes back in onPlaylistLoaded, which prepares a URL from the list on the UI thread. The
 * three fields tie these calls together: currentStation, resolveTask and pendingPlay.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * Checks that a station stream starts: it plays muted, runs onReady once, then stops.
 * onPlayerError fetches the station playlist and retries once with the listed URL.
 */
public class RadioPlayer2 implements Player.Listener, PlaylistListener {
    /**
     * Set by play() and cleared after onReady, a failed playlist fetch or a failed retry, so onReady
     * runs at most once per play.
     */
    public boolean pendingPlay = false;
    private ExoPlayer player;
    /**
     * Runs at most once per play, when playback first starts while a play is pending.
     */
    private Runnable onReady;
    /**
     * Null until the first error of the current play; non-null marks that the playlist fetch has
     * already been used.
     */
    private PlaylistLoader resolveTask;
    /**
     * Runs when the playlist fetch fails, or when a second error arrives after the fetch.
     */
    private Runnable onError;
    /**
     * Each load error is final here: no fallback, no retry delay (C.TIME_UNSET) and a minimum
     * retry count of 0. A failing stream therefore reaches onPlayerError without the player
     * retrying first.
     */
    private void prepare(String url) {
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        // This factory carries the retry policy and builds the source for this one URL; the
        // factory passed to the builder in initPlayer is not used for it.
        MediaSource mediaSource = new DefaultMediaSourceFactory(Shared.currentContext).setLoadErrorHandlingPolicy(new LoadErrorHandlingPolicy() {
            @Override
            public LoadErrorHandlingPolicy.FallbackSelection getFallbackSelectionFor(LoadErrorHandlingPolicy.FallbackOptions fallbackOptions, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                return null;
            }

            @Override
            public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo errorInfo) {
                return C.TIME_UNSET;
            }

            @Override
            public int getMinimumLoadableRetryCount(int dataType) {
                return 0;
            }
        }).createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        // With play-when-ready set, the player starts once enough is buffered, which fires
        // onIsPlayingChanged(true).
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public RadioPlayer2(Runnable onPlayerReadyCallback, Runnable onError)
    {
        this.onReady = onPlayerReadyCallback;
        this.onError = onError;
        initPlayer();
    }
    @Override
    public void onPlaylistLoaded(StationLogo station, boolean success, ArrayList stationURLs) {
        if (success) {
            station.playlistUrls = stationURLs;
            // Compares references: when another play() has replaced currentStation in the
            // meantime, the URLs are only stored on the station and nothing is prepared.
            if(currentStation == station) {
                Activity activity = Shared.currentActivity;
                // The player is only touched through the main thread, so prepare is posted through
                // the current activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentStation.playlistIndex must be a valid index into the fetched list.
                        prepare((String) station.playlistUrls.get(currentStation.playlistIndex));
                    }
                });
            }
        } else {
            pendingPlay = false;
            onError.run();
        }
    }

    public void initPlayer()
    {
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // The arguments are min buffer, max buffer, buffer to start playback and buffer to restart
        // after a rebuffer, all in ms. Playback, and so the ready report, can begin after 1 s of
        // audio.
        loadControlBuilder.setBufferDurationsMs(
                50000,
                50000,
                1000,
                13000
        );
        DefaultLoadControl loadControl = loadControlBuilder.build();
        // This is a static switch: it applies to every HttpURLConnection in the process, not only
        // this player.
        HttpURLConnection.setFollowRedirects(true);
        player = new ExoPlayer.Builder(Shared.currentContext, new DefaultRenderersFactory(Shared.currentContext).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF), new DefaultMediaSourceFactory(Shared.currentContext), new DefaultTrackSelector(Shared.currentContext), loadControl, new DefaultBandwidthMeter.Builder(Shared.currentContext).build(), new DefaultAnalyticsCollector(Clock.DEFAULT)).build();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();

        // The true argument lets the player manage audio focus itself.
        player.setAudioAttributes(audioAttributes, true);
        player.addListener(this);
        // The volume is zero, so the check plays nothing audible.
        player.setVolume(0f);
    }
    @Override
    public void onPlayerError(PlaybackException error){
        // The playlist is fetched once a play: when the stream it gave fails too, the station fails.
        if (resolveTask != null) {
            pendingPlay = false;
            onError.run();
            return;
        }
        // Setting the field before execute() means a second error during this play reaches the
        // branch above.
        resolveTask = new PlaylistLoader(currentStation, this);
        resolveTask.execute();
    }


    /**
     * Set by play(). onPlayerError hands it to the loader, and onPlaylistLoaded reads its
     * playlistIndex.
     */
    public CustomRadio currentStation;

    public void play(CustomRadio radio)
    {
        // pendingPlay is set and resolveTask cleared before prepare, so each play gets its own
        // single playlist fallback.
        pendingPlay = true;
        currentStation = radio;
        resolveTask = null;
        prepare(radio.streamUrl);
    }


    // The muted player only probes the stream: report readiness once, then stop
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if(isPlaying)
        {
            if(pendingPlay)
            {
                onReady.run();
                // After removal the player no longer calls this object, so neither onReady nor
                // onError runs again for this instance.
                player.removeListener(this);
            }

            // Any isPlaying true stops playback, even when no play is pending.
            pendingPlay = false;
            player.stop();
        }
    }

}
