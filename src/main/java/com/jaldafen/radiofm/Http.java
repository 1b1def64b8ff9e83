/*
 * Sends one request per HttpTask and returns the status and body together. The task opens an
 * HttpURLConnection with 15-second timeouts and writes the body as UTF-8 when one is given. It
 * then reads the success or error stream into a string and passes the result to the callback.
 * HttpRequest never changes after construction, while the task fills in HttpResponse.
 */
package com.jaldafen.radiofm;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Small HTTP client used by GenreManager. HttpTask runs the request off the UI thread and hands
 * the response to the callback on the UI thread. A request that fails before any reply gives
 * status -1 and a null body.
 */
public class Http {

    public static class HttpResponse {
        /**
         * Stays -1 when no status was received.
         */
        public int statusCode;
        /**
         * Null when no readable stream came back or the request failed.
         */
        public String body;
    }

    public static class HttpRequest {

        public interface ResponseCallback {
            void onResponse(HttpResponse response);
        }

        final String url;
        final String method;
        /**
         * A null body sends no request body.
         */
        final String body;

        public HttpRequest(String url, String method, String body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }
    }

    public static class HttpTask extends AsyncTask<Void, Void, HttpResponse> {
        private final HttpRequest request;
        private final HttpRequest.ResponseCallback callback;

        public HttpTask(HttpRequest request, HttpRequest.ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            HttpResponse response = new HttpResponse();
            // Starts at -1, so an exception before getResponseCode leaves this failure value in
            // place.
            response.statusCode = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod(request.method);
                if (request.body != null) {
                    // setDoOutput has to precede getOutputStream, and the stream is closed before
                    // the response is read.
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                response.statusCode = connection.getResponseCode();
                // Status 400 and above is read from the error stream, so a 404 still returns its
                // body; getErrorStream can give null, which leaves body null.
                InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads 8 KiB at a time until read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    response.body = bytes.toString("UTF-8");
                }
                connection.disconnect();
            } catch (IOException e) {
                // The failure is only logged, and the returned response keeps whatever was set
                // before the exception.
                android.util.Log.d("HTTP", "Error: " + e.getLocalizedMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // Runs on the UI thread, so the callback may touch views.
            callback.onResponse(response);
        }
    }
}
