/** Stand-in for the ando.file library (not served here): the built-in file types (only UNKNOWN is used). */
package ando.file.selector;

import android.net.Uri;

public enum FileType implements IFileType {
    UNKNOWN;

    @Override
    public IFileType fromUri(Uri uri) {
        return UNKNOWN;
    }
}
