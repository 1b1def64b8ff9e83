/*
 * Plays a stream link through either a MediaPlayer or an ExoPlayer, creating each lazily inside
 * play and reusing it on later calls. A single volume value serves both; the constructor loads it
 * from preferences and every setVolume writes it back. setMode only flags needsReload, and the
 * next engine-path play releases the old player and builds a new one with the matching
 * LoadControl. pause, resume and the state queries act only on the back end of the current radio,
 * while stopPlayback stops both.
 */
package com.jaldafen.radiofm;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;
import androidx.media3.exoplayer.analytics.PlaybackStats;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.LoadControl;
import radio.equalizer.EqualizerManager;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PriorityTaskManager;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.common.util.Clock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps two back ends. MediaPlayer is used while the current radio's usesAlternativePlayer flag is true, and the
 * engine player otherwise. The choice is re-read from RadioPlayer on every call.
 */
public class MusicPlayer {

	/**
	 * Null until play first takes the engine path; replaced when a reload is pending.
	 */
	private ExoPlayer exoPlayer;
	private MediaPlayer mediaPlayer;
	private float volume = 1f;

	/**
	 * Set by setMode; cleared in play only when an existing engine player is released for a
	 * rebuild.
	 */
	public boolean needsReload = false;
	private String volumeKey = "volume_saved";
	/**
	 * Its callback does nothing; isPastTenSeconds reads the combined stats directly instead.
	 */
	private PlaybackStatsListener playbackStatsListener = new PlaybackStatsListener(false, new PlaybackStatsListener.Callback() {
		@Override
		public void onPlaybackStatsReady(AnalyticsListener.EventTime eventTime, PlaybackStats playbackStats) {

		}
	});

	private int mode = 0; // 0 = buffered, above 0 = buffering disabled

	/**
	 * Only the engine player is consulted, so -1 means no engine player has been built, even if a
	 * MediaPlayer is playing.
	 */
	public int getAudioSessionId() {
		if (exoPlayer == null) {
			return -1;
		} else {
			return exoPlayer.getAudioSessionId();
		}
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * True once the current radio's back end object exists, whether or not it has finished
	 * preparing; false without a current radio.
	 */
	public boolean isPlayerReady() {

		if (RadioPlayer.getActiveInstance().currentRadio != null) {
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				return mediaPlayer != null;
			} else {
				return exoPlayer != null;
			}
		} else {
			return false;
		}
	}

	// Public Control Informative Methods
	public boolean isPlaying() {
		if (RadioPlayer.getActiveInstance().currentRadio != null) {
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				if (mediaPlayer != null) {
					return mediaPlayer.isPlaying();
				}
			} else {
				if (exoPlayer != null) {
					return exoPlayer.isPlaying();
				}
			}
		}
		return false;
	}

	/**
	 * 10000 ms is ten seconds. The MediaPlayer branch uses the playback position, while the engine
	 * branch uses total play time from playbackStatsListener.
	 */
	public boolean isPastTenSeconds() {
		if (RadioPlayer.getActiveInstance().currentRadio != null) {
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				if (mediaPlayer != null) {
					return mediaPlayer.getCurrentPosition() > 10000;
				}
			} else {
				if (exoPlayer != null) {
					return playbackStatsListener.getCombinedPlaybackStats().getTotalPlayTimeMs() > 10000;
				}
			}
		}
		return false;
	}

	/**
	 * Changing the mode from 0 to 1 marks a reload, so the next engine-path play builds a player
	 * with buffering disabled; setting the same mode again does nothing.
	 */
	public void setMode(int m) {
		if (this.mode == m) return;

		this.needsReload = true;

		this.mode = m;

	}

	/**
	 * The value is applied to both back ends and saved as given, with no clamping.
	 */
	public void setVolume(float value) {
		this.volume = value;
		if (exoPlayer != null) {
			exoPlayer.setVolume(value);
		}

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(value, value);
		}
		this.saveVolume();
	}

	private void saveVolume() {
		SharedPreferences.Editor editor = Shared.preferencesEditor();
		editor.putFloat(volumeKey, this.volume);
		// commit writes synchronously on the calling thread, so each volume change blocks until it
		// is stored.
		editor.commit();
	}


	/**
	 * source must implement the MediaPlayer error and prepared listeners for the MediaPlayer path, or
	 * Player.Listener for the engine path. Any exception, including a failed cast, is
	 * logged and swallowed.
	 */
	public void play(Object source, String link){

		try {

			// Both back ends are stopped first, so moving a radio from one player to the other
			// leaves nothing from the previous link playing.
			stopPlayback();

			// A null current radio throws here, and the catch below only logs it, so play then
			// does nothing.
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				// Listeners and wake mode are set only when the MediaPlayer is created; a later
				// call with a different source keeps the first source's listeners.
				if (this.mediaPlayer == null) {
					this.mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener((MediaPlayer.OnErrorListener) source);
					mediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) source);
					mediaPlayer.setWakeMode(Shared.currentContext, PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setVolume(getVolume(), getVolume());
				} else {
					// reset returns the player to its idle state, which setDataSource requires.
					mediaPlayer.reset();
				}

				mediaPlayer.setDataSource(Shared.currentContext, Uri.parse(link));
				// Nothing here starts playback; readiness is reported to the source's
				// OnPreparedListener.
				mediaPlayer.prepareAsync();

			} else {

				// A player is built when none exists or a mode change is pending; otherwise the
				// existing player only receives a new media source.
				if (exoPlayer == null || needsReload) {

					if (needsReload && exoPlayer != null) {
						releaseExoPlayer((Player.Listener) source);
						needsReload = false;
					}

					LoadControl loadControl;

					// turn buffering off when a mode above 0 is set
					if (mode > 0) {
						// Any mode above 0 overrides the user's chosen buffer setting.
						loadControl =  PlaybackBufferSettings.BufferType.DISABLED.toBufferConfig();
					} else {
						loadControl = PlaybackBufferSettings.getInstance().bufferType.toBufferConfig();
					}

					// follow HTTP redirects
					HttpURLConnection.setFollowRedirects(true);



					PriorityTaskManager priorityTaskManager = new PriorityTaskManager();
					priorityTaskManager.add(Integer.MAX_VALUE);

					DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
					DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(Shared.currentContext, extractorsFactory);

					exoPlayer = new ExoPlayer.Builder(
							Shared.currentContext,
							new DefaultRenderersFactory(Shared.currentContext).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF),
							mediaSourceFactory,
							new DefaultTrackSelector(Shared.currentContext),
							loadControl,
							new DefaultBandwidthMeter.Builder(Shared.currentContext).build(),
							new DefaultAnalyticsCollector(Clock.DEFAULT)
					).setPriorityTaskManager(priorityTaskManager).build();

					EqualizerManager.getInstance().apply();

					// Playback pauses when audio output becomes noisy, such as when headphones are
					// unplugged.
					exoPlayer.setHandleAudioBecomingNoisy(true);

					AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
					// Passing true lets the player request and handle audio focus itself.
					exoPlayer.setAudioAttributes(audioAttributes, true);
					// source is added as a listener only when a player is built; a reused player
					// keeps the listener it was built with.
					exoPlayer.addListener((Player.Listener) source);
					exoPlayer.setVolume(getVolume());
					// The same playbackStatsListener survives rebuilds, so its play time keeps
					// accumulating across reloads.
					exoPlayer.addAnalyticsListener(playbackStatsListener);
				}

				MediaItem mediaItem = MediaItem.fromUri(Uri.parse(link));
				DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(Shared.currentContext);
				MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);

				exoPlayer.setMediaSource(mediaSource);
				// With playWhenReady set, playback begins by itself once prepare finishes.
				exoPlayer.setPlayWhenReady(true);

				exoPlayer.prepare();
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text null, so the logging call itself
			// cannot fail on it.
			Log.d("PLAYER_ERROR", String.valueOf(e.getLocalizedMessage()));
		}
	}

	/**
	 * The caller must ensure exoPlayer is not null; listeners are detached before release and the
	 * field is cleared so play builds a fresh player.
	 */
	private void releaseExoPlayer(Player.Listener source) {
		exoPlayer.removeListener(source);
		exoPlayer.removeAnalyticsListener(playbackStatsListener);
		exoPlayer.release();
		exoPlayer = null;
	}

	public void pause() {
		if (RadioPlayer.getActiveInstance().currentRadio == null) return;

		if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
			if (mediaPlayer != null){
			mediaPlayer.pause();
			}
		} else {
			if (exoPlayer != null) {
				exoPlayer.pause();
			}
		}
	}

	public void resume() {
		if (RadioPlayer.getActiveInstance().currentRadio == null) return;

		if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
			if (mediaPlayer != null){
			mediaPlayer.start();
			}
		} else {
			if (exoPlayer != null) {
				exoPlayer.play();
			}
		}
	}

	public void stopPlayback() {
		if (mediaPlayer != null){
		mediaPlayer.stop();
		}
		if (exoPlayer != null) {
			exoPlayer.stop();
		}
	}

	/**
	 * Does nothing without an engine player or a current activity; otherwise runs two
	 * nudge-and-restore cycles, the second starting when the first restores, about 700 ms in all.
	 */
	public void rampVolumeTwice() {
		if (exoPlayer != null) {
			Activity activity = Shared.currentActivity;

			if (activity != null) {
				// ramp twice in a row
				rampVolume(() -> rampVolume());
			}
		}
	}

	private void rampVolume() {
		rampVolume(null);
	}

	// nudges the volume slightly, then restores it on the UI thread after a short delay
	private void rampVolume(Runnable whenFinished) {
		// Example: at volume 1.0 the sum 1.0001 exceeds 1, so the player gets 0.9999; at 0.5 it
		// gets 0.5001. Only the player's volume changes, not the volume field.
		exoPlayer.setVolume(this.getVolume() + 0.0001f > 1f ? this.getVolume() - 0.0001f : this.getVolume() + 0.0001f);

		Timer timer = new Timer();

		// After 350 ms the task runs on the timer's thread, so the restore is posted to the
		// current activity's UI thread; with no activity the volume stays nudged and whenFinished
		// is skipped.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (exoPlayer != null) {
					try {
						Activity ac = Shared.currentActivity;
						if (ac != null) {
							ac.runOnUiThread(() -> {
								exoPlayer.setVolume(MusicPlayer.this.getVolume());
								if (whenFinished != null) {
									whenFinished.run();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 350);
	}

	private void restoreVolume() {
		try {
			// Defaults to 1 when nothing is saved; setVolume then writes the value back to
			// preferences.
			float savedVolume = Shared.preferences().getFloat(volumeKey, 1f);
			this.setVolume(savedVolume);
		} catch (Exception ex) {
			// On any failure the volume falls back to 1 without being saved.
			this.volume = 1f;

			if (exoPlayer != null) {
				exoPlayer.setVolume(1f);
			}

			if (mediaPlayer != null) {
				mediaPlayer.setVolume(this.volume, this.volume);
			}
		}
	}

	/**
	 * Both players are still null here, so restoring only sets the field and the stored
	 * preference.
	 */
	public MusicPlayer() {
		restoreVolume();
	}

}
