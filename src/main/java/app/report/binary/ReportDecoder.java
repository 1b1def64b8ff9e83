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
    protected Metadata decode(MetadataInputBuffer context, ByteBuffer buffer) {
        Metadata.Entry[] blocks = new Metadata.Entry[1];
        blocks[0] = readReport(new ParsableByteArray(buffer.array(), buffer.limit()));

        return new Metadata(blocks);
    }

    public EventMessage readReport(ParsableByteArray reader) {
        String commandName = Assertions.checkNotNull(reader.readNullTerminatedString());
        String detail = Assertions.checkNotNull(reader.readNullTerminatedString());

        long start = reader.readLong();
        long end = reader.readLong();

        byte[] data = Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());
        return new EventMessage(commandName, detail, start, end, data);
    }

}
