package app.report.binary;

import decoder.BinaryParser;
import decoder.ParseContext;
import results.ParseResult;
import bytes.ByteCodec;
import bytes.ByteReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ReportDecoder extends BinaryParser {

    @Override
    protected ParseResult decode(ParseContext context, ByteBuffer buffer) {
        ParseResult.ParseBlock[] blocks = new ParseResult.ParseBlock[1];
        blocks[0] = readReport(new ByteReader(buffer.array(), buffer.limit()));

        return new ParseResult(blocks);
    }

    public Report readReport(ByteReader reader) {
        String commandName = (String) ByteCodec.decodeValue(reader.readField());
        String detail = (String) ByteCodec.decodeValue(reader.readField());

        long start = reader.readLong();
        long end = reader.readLong();

        byte[] data = Arrays.copyOfRange(reader.array(), reader.offset(), reader.limit());
        return new Report(commandName, detail, start, end, data);
    }

}
