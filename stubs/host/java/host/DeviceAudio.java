package host;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Stand-in for the device's audio, which Robolectric's lacks: the audio output plays what it is given at its
 * sample rate while it plays (Robolectric's counts everything written as played at once), and install() puts the
 * device's PCM decoder in the codec list (like a phone's c2.android.raw.decoder: "audio/raw" handed on as it is)
 * and sets the media volume half way up, as a phone has it (Robolectric's starts at zero, muted), so the player's
 * engine (Media3) plays WAV streams in real time.
 */
@Implements(AudioTrack.class)
public class DeviceAudio extends ShadowAudioTrack {
    private static final String DECODER = "c2.android.raw.decoder";
    @RealObject private AudioTrack track;
    private long playedMillis;
    private long since = -1;

    /** Puts the decoder in the device's codec list and sets the volume (Robolectric resets both after each test). */
    public static void install() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/raw");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /** The frames played: time spent playing at the sample rate, never more than were written. */
    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        // The head follows SystemClock.elapsedRealtime(), which Robolectric moves only as the
        // test's clock advances, not as a device's audio hardware consumes frames.
        long now = SystemClock.elapsedRealtime();
        if (since >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) playedMillis += now - since;
        since = now;
        long written = super.getPlaybackHeadPosition();
        if (playedMillis * track.getSampleRate() / 1000 > written) playedMillis = written * 1000 / track.getSampleRate();
        return (int) (playedMillis * track.getSampleRate() / 1000);
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedMillis = 0;
    }
}
