package app.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content behind an intent's Uri into the app's external files directory and returns
 * the new file.
 */
public class FileImporter {

    public File importFromIntent(Context context, Intent intent) {

        Uri uri = intent.getData();

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        /*
         * Get the column indexes of the name and size,
         * move to the first row in the Cursor and read them.
         */
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        // Only the first row of the query is read for the name and size.
        cursor.moveToFirst();
        String name = (cursor.getString(nameIndex));
        String size = (Long.toString(cursor.getLong(sizeIndex)));

        File file = context.getExternalFilesDir(null);
        String dir = context.getExternalFilesDir(null).toString();

        try {

            // Only the last path segment of the provided name is used
            File tmpFile = new File(dir + "/" + new File(String.valueOf(name)).getName());
            // An existing file with the same name is overwritten, because FileOutputStream
            // truncates it.
            copyUriToFile(tmpFile, uri, context);
            return tmpFile;

        } catch (IOException e) {
            // IOException is rethrown unchecked: the stream could not be opened, read or closed.
            throw new RuntimeException(e);
        }
    }

    private void copyUriToFile(File targetFile, Uri uri,Context mContext) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Failures while opening or copying reach the caller, which must not use the empty or
            // partly written file.
            throw new IOException(e);
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }
}
