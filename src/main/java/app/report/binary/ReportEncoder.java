/*
 * Writes an event message in the layout ReportDecoder reads. The scheme and value go in as
 * zero-terminated UTF-8, the duration and id as 8-byte big-endian longs, and then the raw message
 * data. One buffer is reused across calls, so calls on an instance must not overlap.
 */
package app.report.binary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import androidx.media3.extractor.metadata.emsg.EventMessage;

public final class ReportEncoder {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
    private final DataOutputStream stream = new DataOutputStream(buffer);

    private static void writeCString(DataOutputStream stream, String s) throws IOException {
        // UTF-8, as ReportDecoder reads it back.
        stream.write(s.getBytes(StandardCharsets.UTF_8));
        stream.writeByte(0);
    }

    public byte[] encode(EventMessage eventMessage) {
        // Resetting first makes each call return only the bytes of the current message.
        buffer.reset();
        try {
            writeCString(stream, eventMessage.schemeIdUri);
            // A null value is written as an empty string, so the decoder reads back an empty value
            // instead of null.
            String value = eventMessage.value == null ? "" : eventMessage.value;
            writeCString(stream, value);
            stream.writeLong(eventMessage.durationMs);
            stream.writeLong(eventMessage.id);
            stream.write(eventMessage.messageData);

            stream.flush();
            // toByteArray returns a new copy, so later encodes do not change an array already
            // returned.
            return buffer.toByteArray();
        } catch (IOException e) {
            // The IOException is rethrown as an unchecked exception, so callers of encode need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }
}
