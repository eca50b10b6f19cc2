/** Stand-in for the ando.file library (not served here): content-Uri helpers on the context the selector or FileOperatorQ was last given. */
package ando.file.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;

public class FileGlobal {
    private static Context sContext;

    public interface MetaDataCallback {
        void onMetaData(String displayName, String size);
    }

    /** Called by FileSelector.with and FileOperatorQ with the caller's activity. */
    public static void attach(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) throw new IllegalStateException("ando.file: no context yet");
        return sContext;
    }

    /** Reports the document's display name and size (null when unknown). */
    public static void dumpMetaData(Uri uri, MetaDataCallback block) {
        String name = null;
        String size = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0) name = cursor.getString(nameIndex);
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getString(sizeIndex);
                }
            }
        } else if (uri.getPath() != null) {
            java.io.File file = new java.io.File(uri.getPath());
            name = file.getName();
            if (file.exists()) size = String.valueOf(file.length());
        }
        block.onMetaData(name, size);
    }

    public static ParcelFileDescriptor openFileDescriptor(Uri uri, String mode) throws FileNotFoundException {
        return getContext().getContentResolver().openFileDescriptor(uri, mode);
    }
}
