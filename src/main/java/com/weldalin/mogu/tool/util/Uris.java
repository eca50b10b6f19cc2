package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri to file path.
 */
public class Uris {

    /** The file path behind a file: or content: Uri; null when the provider gives none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (i >= 0) return cursor.getString(i);
            }
        } catch (Exception ignored) {
            // a provider without a _data column
        }
        return null;
    }
}
