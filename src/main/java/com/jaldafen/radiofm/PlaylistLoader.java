/*
 * Fetches a station's URL on a background thread, keeps at most 65,536 characters of the reply and
 * picks out the http and https lines as stream URLs. Plain m3u lines stay as they are and pls
 * FileN= entries lose their prefix. Every other line, such as headers and comments, is dropped.
 * onPostExecute passes the list and a success flag to the listener on the UI thread.
 */
package com.jaldafen.radiofm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the station's URL as a playlist (m3u lines or pls "FileN=" entries) and hands the stream
 * URLs it lists to the listener. An empty list or an error reports failure.
 */
public class PlaylistLoader extends AsyncTask<Void, Void, ArrayList<String>> {

    private final StationLogo station;
    private final PlaylistListener listener;
    /**
     * Used as both the connect and the read timeout, and read only when the task runs.
     */
    public int timeoutMillis = 10000;
    // A playlist is a few lines: reading stops here in case the URL is the audio stream itself
    private final int maxChars = 65536;

    public PlaylistLoader(StationLogo station, PlaylistListener listener) {
        this.station = station;
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> urls = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(station.streamUrl).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Decodes with the platform's default charset.
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            char[] text = new char[maxChars];
            int length = 0;
            int count;
            // Stops at end of stream or once the buffer is full, whichever comes first.
            while (length < maxChars && (count = reader.read(text, length, maxChars - length)) != -1) {
                length += count;
            }
            reader.close();
            // Runs of CR and LF separate lines, so Windows line ends and blank lines add no
            // entries that pass the URL check.
            for (String line : new String(text, 0, length).split("[\\r\\n]+")) {
                line = line.trim();
                // Example: "File1=<url>" becomes "<url>"; the match ignores case, so "file1="
                // works too.
                if (line.matches("(?i)File\\d+=.*")) line = line.substring(line.indexOf('=') + 1).trim();
                if (line.startsWith("http://") || line.startsWith("https://")) urls.add(line);
            }
        } catch (Exception e) {
            // An exception while connecting or reading comes before any URL is added, so the list
            // returns empty.
            Log.d("PLAYLIST", "Error: " + e.getLocalizedMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        return urls;
    }

    @Override
    protected void onPostExecute(ArrayList<String> urls) {
        // Success means that at least one URL was found.
        listener.onPlaylistLoaded(station, !urls.isEmpty(), urls);
    }
}
