// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the
// registry: the media channel to a stand-in receiver, which takes what it is given and reports its status
// to the registered callbacks on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaStatus mediaStatus;

    /** Made by the stand-in's CastSession. */
    public RemoteMediaClient() {}

    /**
     * Unlike the Cast SDK, which sends the media to a receiver and returns a PendingResult, this
     * stub returns nothing and only changes its own status: buffering at once, then playing or
     * paused (by autoplay) on a later main-loop turn.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions) {
        setPlayerState(mediaInfo, MediaStatus.PLAYER_STATE_BUFFERING);
        mainHandler.post(() -> setPlayerState(mediaInfo, loadOptions.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED));
    }

    public void play() {
        if (mediaStatus != null) setPlayerState(mediaStatus.getMediaInfo(), MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() {
        if (mediaStatus != null) setPlayerState(mediaStatus.getMediaInfo(), MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void stop() {
        if (mediaStatus != null) setPlayerState(mediaStatus.getMediaInfo(), MediaStatus.PLAYER_STATE_IDLE);
    }

    public boolean isPlaying() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.getMediaInfo();
    }

    public void registerCallback(Callback callback) {
        if (callback != null) callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void setPlayerState(MediaInfo mediaInfo, int playerState) {
        mediaStatus = new MediaStatus(mediaInfo, playerState);
        mainHandler.post(() -> {
            for (Callback callback : callbacks) callback.onStatusUpdated();
        });
    }

    public abstract static class Callback {
        public void onStatusUpdated() {}
    }
}
