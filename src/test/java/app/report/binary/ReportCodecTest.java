/*
 * Encodes one EventMessage with ReportEncoder and wraps the bytes in a MetadataInputBuffer.
 * ReportDecoder must then produce exactly one entry equal to the original.
 */
package app.report.binary;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/** An in-band event message survives the encoder and the decoder. */
@RunWith(RobolectricTestRunner.class)
public class ReportCodecTest {

    @Test
    public void roundTripsAnEventMessage() {
        EventMessage message = new EventMessage("urn:scte:scte35:2013:bin", "1", 3000, 42,
                new byte[] {1, 2, 3, 0, 4});
        byte[] encoded = new ReportEncoder().encode(message);

        MetadataInputBuffer buffer = new MetadataInputBuffer();
        buffer.data = ByteBuffer.wrap(encoded);
        Metadata metadata = new ReportDecoder().decode(buffer);

        assertEquals(1, metadata.length());
        // EventMessage equality compares every field, including the message data.
        assertEquals(message, metadata.get(0));
    }
}
