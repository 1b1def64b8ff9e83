/*
 * Callback for a station's playlist fetch: the station, a success flag and the stream URL list, as
 * RadioPlayer2 implements it.
 */
package com.jaldafen.radiofm;

import java.util.ArrayList;

public interface PlaylistListener {
    void onPlaylistLoaded(StationLogo station, boolean success, ArrayList stationURLs);
}
