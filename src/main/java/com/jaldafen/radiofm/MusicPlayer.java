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

	private ExoPlayer remotePlayer;
	private MediaPlayer mediaPlayer;
	private float volume = 1f;

	public boolean needsReload = false;
	private String volumeKey = "volume_saved";
	private PlaybackStatsListener sessionHolder = new PlaybackStatsListener(false, new PlaybackStatsListener.Callback() {
		@Override
		public void onPlaybackStatsReady(AnalyticsListener.EventTime mode, PlaybackStats profile) {

		}
	});

	private int mode = 0; // 0 = buffered, above 0 = buffering disabled

	/**
	 * Returns -1 when no engine player exists yet.
	 */
	public int getAudioSessionId() {
		if (remotePlayer == null) {
			return -1;
		} else {
			return remotePlayer.getAudioSessionId();
		}
	}

	public float getVolume() {
		return volume;
	}

	public boolean isPlayerReady() {

		if (RadioPlayer.getActiveInstance().currentRadio != null) {
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				return mediaPlayer != null;
			} else {
				return remotePlayer != null;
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
				if (remotePlayer != null) {
					return remotePlayer.isPlaying();
				}
			}
		}
		return false;
	}

	/**
	 * 10000 ms is ten seconds. The MediaPlayer branch uses the playback position, while the engine
	 * branch uses total play time from sessionHolder.
	 */
	public boolean isPastTenSeconds() {
		if (RadioPlayer.getActiveInstance().currentRadio != null) {
			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				if (mediaPlayer != null) {
					return mediaPlayer.getCurrentPosition() > 10000;
				}
			} else {
				if (remotePlayer != null) {
					return sessionHolder.getCombinedPlaybackStats().getTotalPlayTimeMs() > 10000;
				}
			}
		}
		return false;
	}

	/**
	 * Setting the same mode is a no-op. A change only flags needsReload, and the engine player is
	 * rebuilt with the new buffer config on the next play().
	 */
	public void setMode(int m) {
		if (this.mode == m) return;

		this.needsReload = true;

		this.mode = m;

	}

	public void setVolume(float value) {
		this.volume = value;
		if (remotePlayer != null) {
			remotePlayer.setVolume(value);
		}

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(value, value);
		}
		// Every change is written to preferences under volume_saved, so it survives restarts.
		this.saveVolume();
	}

	private void saveVolume() {
		SharedPreferences.Editor editor = Shared.preferencesEditor();
		editor.putFloat(volumeKey, this.volume);
		editor.commit();
	}


	/**
	 * source must implement the MediaPlayer error and prepared listeners for the MediaPlayer path, or
	 * Player.Listener for the engine path. Any exception, including a failed cast, is
	 * logged and swallowed.
	 */
	public void play(Object source, String link){

		try {

			// Both players are stopped first so two streams never play at once.
			stopPlayback();

			if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
				// Listeners are attached only when the MediaPlayer is created. Later calls reuse
				// it, so a different source object passed later is not registered.
				if (this.mediaPlayer == null) {
					this.mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener((MediaPlayer.OnErrorListener) source);
					mediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) source);
					mediaPlayer.setWakeMode(Shared.currentContext, PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setVolume(getVolume(), getVolume());
				} else {
					// reset returns the player to idle so setDataSource is allowed again.
					mediaPlayer.reset();
				}

				mediaPlayer.setDataSource(Shared.currentContext, Uri.parse(link));
				// Playback starts from the prepared callback on source, not here.
				mediaPlayer.prepareAsync();

			} else {

				// The engine player is built only when absent or after a mode change. Otherwise
				// the existing instance is reused for the new link.
				if (remotePlayer == null || needsReload) {

					// The old instance is released and detached before its replacement is built.
					if (needsReload && remotePlayer != null) {
						releaseRemotePlayer((Player.Listener) source);
						needsReload = false;
					}

					LoadControl loadControl;

					// turn buffering off when a mode above 0 is set
					if (mode > 0) {
						loadControl =  PlaybackBufferSettings.BufferType.DISABLED.toBufferConfig();
					} else {
						loadControl = PlaybackBufferSettings.getInstance().bufferType.toBufferConfig();
					}

					// follow HTTP redirects
					HttpURLConnection.setFollowRedirects(true);



					PriorityTaskManager loadErrorHandlingPolicy = new PriorityTaskManager();
					loadErrorHandlingPolicy.add(Integer.MAX_VALUE);

					DefaultExtractorsFactory bandwidthMeter = new DefaultExtractorsFactory();
					DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(Shared.currentContext, bandwidthMeter);

					remotePlayer = new ExoPlayer.Builder(
							Shared.currentContext,
							new DefaultRenderersFactory(Shared.currentContext).setExtensionRendererMode(0),
							mediaSourceFactory,
							new DefaultTrackSelector(Shared.currentContext),
							loadControl,
							new DefaultBandwidthMeter.Builder(Shared.currentContext).build(),
							new DefaultAnalyticsCollector(Clock.DEFAULT)
					).setPriorityTaskManager(loadErrorHandlingPolicy).build();

					EqualizerManager.getInstance().apply();

					boolean handleAudioFocus = true;
					remotePlayer.setHandleAudioBecomingNoisy(handleAudioFocus);

					AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();
					boolean handleAudio = true;
					remotePlayer.setAudioAttributes(audioAttributes, handleAudio);
					remotePlayer.addListener((Player.Listener) source);
					remotePlayer.setVolume(getVolume());
					// The same sessionHolder survives rebuilds, so its play time keeps
					// accumulating across reloads.
					remotePlayer.addAnalyticsListener(sessionHolder);
				}

				MediaItem mediaItem = MediaItem.fromUri(Uri.parse(link));
				DefaultMediaSourceFactory dataSourceFactory = new DefaultMediaSourceFactory(Shared.currentContext);
				MediaSource mediaSource = dataSourceFactory.createMediaSource(mediaItem);

				remotePlayer.setMediaSource(mediaSource);
				// With playWhenReady set, audio starts as soon as prepare completes, with no
				// separate play() call.
				remotePlayer.setPlayWhenReady(true);

				remotePlayer.prepare();
			}
		} catch (Exception e) {
			Log.d("PLAYER_ERROR", String.valueOf(e.getLocalizedMessage()));
		}
	}

	/**
	 * Listeners are removed before release. Nulling the field makes the next play() build a fresh
	 * player.
	 */
	private void releaseRemotePlayer(Player.Listener source) {
		remotePlayer.removeListener(source);
		remotePlayer.removeAnalyticsListener(sessionHolder);
		remotePlayer.release();
		remotePlayer = null;
	}

	public void pause() {
		if (RadioPlayer.getActiveInstance().currentRadio == null) return;

		if (RadioPlayer.getActiveInstance().currentRadio.usesAlternativePlayer) {
			if (mediaPlayer != null){
			mediaPlayer.pause();
			}
		} else {
			if (remotePlayer != null) {
				remotePlayer.pause();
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
			if (remotePlayer != null) {
				remotePlayer.play();
			}
		}
	}

	/**
	 * Stops without releasing, so the instances can be reused by play().
	 */
	public void stopPlayback() {
		if (mediaPlayer != null){
		mediaPlayer.stop();
		}
		if (remotePlayer != null) {
			remotePlayer.stop();
		}
	}

	/**
	 * Only nudges and restores the engine volume twice. Playback itself is not stopped here.
	 * Nothing happens without an engine player and a current activity.
	 */
	public void rampVolumeAndStop() {
		if (remotePlayer != null) {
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
		// Offsets by 0.0001 and stays within 1. For example, volume 1.0 gives 0.9999 and 0.5 gives
		// 0.5001. The saved volume field is unchanged.
		remotePlayer.setVolume(this.getVolume() + 0.0001f > 1f ? this.getVolume() - 0.0001f : this.getVolume() + 0.0001f);

		// A new one-shot Timer fires after 350 ms on its own thread. The restore is posted to the
		// UI thread. If no activity is current then, the nudged volume stays and whenFinished
		// never runs.
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (remotePlayer != null) {
					try {
						Activity ac = Shared.currentActivity;
						if (ac != null) {
							ac.runOnUiThread(() -> {
								remotePlayer.setVolume(MusicPlayer.this.getVolume());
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

	/**
	 * Defaults to 1 when nothing is saved. If reading fails, it falls back to full volume without
	 * saving.
	 */
	private void restoreVolume() {
		try {
			float savedVolume = Shared.preferences().getFloat(volumeKey, 1f);
			this.setVolume(savedVolume);
		} catch (Exception ex) {
			this.volume = 1f;

			if (remotePlayer != null) {
				remotePlayer.setVolume(1f);
			}

			if (mediaPlayer != null) {
				mediaPlayer.setVolume(this.volume, this.volume);
			}
		}
	}

	/**
	 * Both players are still null here, so this only sets the field and re-saves it.
	 */
	public MusicPlayer() {
		restoreVolume();
	}

}
