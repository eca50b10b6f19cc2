/** Stand-in for the ando.file library (not served here): asks the system to create a document (SAF); the result comes back to the activity with REQUEST_CODE_SAF_CREATE_FILE. */
package ando.file.androidq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import ando.file.core.FileGlobal;

public class FileOperatorQ {
    public static final int REQUEST_CODE_SAF_CREATE_FILE = 2;

    public static void createFileSAF(Activity activity, Uri pickerInitialUri, String fileName, String mimeType) {
        FileGlobal.attach(activity);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_TITLE, fileName);
        if (pickerInitialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SAF_CREATE_FILE);
    }
}
