/*
 * A Media3 metadata decoder that reads one event message in the layout ReportEncoder writes. That
 * layout is two null-terminated strings, then two big-endian longs, then the remaining bytes as
 * the payload.
 */
package app.report.binary;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ReportDecoder extends SimpleMetadataDecoder {

    @Override
    protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        Metadata.Entry[] entries = new Metadata.Entry[1];
        // Parsing covers the backing array from its start up to the buffer's limit.
        entries[0] = readEventMessage(new ParsableByteArray(buffer.array(), buffer.limit()));

        return new Metadata(entries);
    }

    public EventMessage readEventMessage(ParsableByteArray reader) {
        // readNullTerminatedString returns null when no bytes remain, and checkNotNull then
        // throws.
        String schemeIdUri = Assertions.checkNotNull(reader.readNullTerminatedString());
        String value = Assertions.checkNotNull(reader.readNullTerminatedString());

        long durationMs = reader.readLong();
        long id = reader.readLong();

        // Everything after the two longs, up to the limit, becomes the message data; if three
        // bytes are left, the result is a three-byte array.
        byte[] messageData = Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());
        return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
    }

}
