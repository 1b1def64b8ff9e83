package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media player (android.media.MediaPlayer), which Robolectric's only pretends to be:
 * it takes any URL as its source (Robolectric's refuses sources it was not told of), and prepareAsync opens the URL
 * as a phone's player does, here against the stand-in server: it reports prepared when the answer is audio, and a
 * media error when it is not or nothing answers. The source is a live stream with no end; once started, its
 * position runs with the clock (Robolectric's). It plays no sound.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        addMediaInfo(DataSource.toDataSource(context, uri, headers, cookies), new MediaInfo(Integer.MAX_VALUE, -1));
        super.setDataSource(context, uri, headers, cookies);
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        super.prepareAsync();
        Uri source = getSourceUri();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean audio = answersWithAudio(source);
            main.post(() -> {
                // reset or given another source meanwhile: this answer is no longer awaited
                if (getState() != State.PREPARING || !source.equals(getSourceUri())) return;
                if (audio) invokePreparedListener();
                else invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            });
        }, "MediaPlayer prepare").start();
    }

    private static boolean answersWithAudio(Uri source) {
        try {
            // Only the HTTP status and Content-Type header decide; a real MediaPlayer reads the
            // stream itself, so it can prepare content served under another type or fail on bad
            // audio labelled audio/.
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                String type = connection.getContentType();
                return connection.getResponseCode() == 200 && type != null && type.startsWith("audio/");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
