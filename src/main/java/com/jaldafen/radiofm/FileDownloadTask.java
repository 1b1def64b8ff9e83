/*
 * Downloads a URL on a background thread into a given directory, naming the file after the URL's
 * last path segment. execute takes the URL, then the directory. doInBackground returns the local
 * path, and onPostExecute passes it to the listener's onSuccess on the main thread.
 */
package com.jaldafen.radiofm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<String, Object, String> {

    public DownloadCallback listener;
    /**
     * Used in milliseconds for both the connect timeout and the read timeout.
     */
    public int timeoutMillis = 10000;

    private String downloadFile(String fileURL, String path) {

        try {

            URL url = new URL(fileURL);
            URLConnection connection = url.openConnection();
            // These timeouts are set on this connection, and the bytes are read from it.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.connect();
            connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

            // Output stream
            OutputStream output = new FileOutputStream(path + "/" + fileURL.substring(fileURL.lastIndexOf('/') + 1));

            byte data[] = new byte[1024];
            int count;

            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            input.close();

            // Example: a URL ending in /logo.png with path /cache returns /cache/logo.png, the
            // same name the file was written under.
            return path + "/" + fileURL.substring(fileURL.lastIndexOf('/') + 1);    // Local path file

        } catch (Exception e) {
            // On any failure, onError runs here on the background thread and the method falls
            // through to return null.
            listener.onError(e.getLocalizedMessage());
            Log.e("Error: ", e.getMessage());
        }

        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] the target directory; fewer than two params throws.
        return downloadFile(params[0], params[1]);
    }

    @Override    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        try {
            listener.onSuccess(path);
        } catch (Exception e) {
            listener.onError(e.getLocalizedMessage());
            System.out.println("Error: " + e.getLocalizedMessage());
        }
    }

}
