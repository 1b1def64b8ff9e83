// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast): the receiver's media status.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final MediaInfo mediaInfo;
    private final int playerState;

    /** Made by the stand-in's RemoteMediaClient. */
    public MediaStatus(MediaInfo mediaInfo, int playerState) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }
}
