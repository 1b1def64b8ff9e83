/*
 * Fetches the catalogue over HTTP on a background thread into a separate download file. On the
 * main thread it then either passes that file to RadioManager or reloads the local copy.
 * doInBackground returns true only when the server answered 200 and the whole body was written,
 * and onPostExecute acts only on that boolean. Set force and reloadIfUnchanged before execute.
 */
package com.jaldafen.radiofm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the station catalogue from the catalogue server (R.string.xml_server_url) and hands
 * it to RadioManager, which loads it, keeps it as the cache file and broadcasts kXMLLoaded.
 * Unless forced, the server is asked only for a catalogue newer than the cache file. When no new
 * catalogue comes, reloadIfUnchanged loads the local one again, so kXMLLoaded follows anyway.
 */
public class XmlDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public boolean force = false;
    public boolean reloadIfUnchanged = false;

    @Override
    protected Boolean doInBackground(Void... params) {
        // The cache file's modification time supplies the If-Modified-Since value.
        File cacheFile = new File(Shared.xmlPath());
        File downloadFile = downloadFile();
        try {
            URL url = new URL(Shared.currentContext.getString(R.string.xml_server_url));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Each timeout is 10 s. A timeout throws, is caught below, and the task returns false.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (!force && cacheFile.exists()) {
                // With the conditional header, a server that has nothing newer answers 304. That
                // is not 200, so the cache stays as it is.
                connection.setIfModifiedSince(cacheFile.lastModified());
            }
            // Any status other than 200 leaves the download file unwritten and returns false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                // The body goes to a separate file, so a transfer that breaks off never touches
                // the cache. It throws, the task returns false and nothing is parsed.
                OutputStream output = new FileOutputStream(downloadFile);
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
                return true;
            }
            Log.d("XML", "Catálogo sin descargar: HTTP " + connection.getResponseCode());
        } catch (Exception ex) {
            Log.d("XML", "Error al descargar el XML: " + ex.getLocalizedMessage());
        }
        return false;
    }

    /** Loads the catalogue on the main thread, where the lists that show it are laid out. */
    @Override
    protected void onPostExecute(Boolean downloaded) {
        RadioManager manager = RadioManager.getInstance();
        File downloadFile = downloadFile();
        if (downloaded) {
            // Copied to the cache file once it has been parsed without error
            manager.parseXML(downloadFile.getAbsolutePath());
            // Removed after parsing, so the next download starts with a fresh file.
            downloadFile.delete();
        } else if (reloadIfUnchanged) {
            manager.loadLocalXML();
        }
    }

    /** Where the catalogue is downloaded to, beside the cache file. */
    private static File downloadFile() {
        return new File(Shared.xmlPath() + ".download");
    }
}
