package app.report.binary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ReportEncoder {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
    private final DataOutputStream stream = new DataOutputStream(buffer);

    private static void writeCString(DataOutputStream stream, String s) throws IOException {
        stream.writeBytes(s);
        stream.writeByte(0);
    }

    public byte[] encode(Report report) {
        buffer.reset();
        try {
            writeCString(stream, report.name);
            String detail = report.detail == null ? "" : report.detail;
            writeCString(stream, detail);
            stream.writeLong(report.start);
            stream.writeLong(report.end);
            stream.write(report.data);

            stream.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
