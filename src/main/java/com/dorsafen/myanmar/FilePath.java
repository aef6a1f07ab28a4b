package com.dorsafen.myanmar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Finds the file path behind a uri returned by a file picker.
 */
public class FilePath {

    /**
     * A file uri gives its own path; a content uri gives the file it stands for, or its display
     * name when the provider keeps no file path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The DATA column gives a real file path, but many providers do not fill it.
            String path = getColumn(context, uri, MediaStore.MediaColumns.DATA);
            if (path == null) {
                // DISPLAY_NAME is only a file name, not a full path.
                path = getColumn(context, uri, OpenableColumns.DISPLAY_NAME);
            }
            if (path != null) {
                return path;
            }
        }
        // Used for file uris, and for content uris when neither column gave a value.
        return uri.getPath();
    }

    private static String getColumn(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        // query may return null, for example when the provider cannot be found.
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(column);
            // The index is -1 when the provider lacks the column. An empty cursor also gives null.
            if (cursor.moveToFirst() && index >= 0) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on every return path.
            cursor.close();
        }
    }
}
