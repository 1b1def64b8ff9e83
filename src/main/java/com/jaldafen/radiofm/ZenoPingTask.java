package com.jaldafen.radiofm;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HEAD request and ignores the outcome. The result is always an empty string, and
 * failures are only logged.
 */
class ZenoPingTask extends AsyncTask<String, Void, String> {
    // Ping zeno.fm
    protected String doInBackground(String... urls) {
        // It should not do this on the main thread

        HttpURLConnection urlc = null;
        try {
            URL url = new URL("https://zeno.fm");
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("HEAD");
            // Opening the input stream is what sends the request. It is closed at once because no
            // body is read.
            urlc.getInputStream().close();
        } catch (Exception e) {
            Log.d("EMISORA", "Problema: " + e.getLocalizedMessage());
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (urlc != null) { urlc.disconnect(); }
        }

        return "";
    }

    // This is called in the main thread
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
