/** Stand-in for the ando.file library (not served here): one picked document. */
package ando.file.selector;

import android.net.Uri;

public class FileSelectResult {
    private final Uri mUri;
    private final IFileType mFileType;
    private final long mFileSize;

    public FileSelectResult(Uri uri, IFileType fileType, long fileSize) {
        mUri = uri;
        mFileType = fileType;
        mFileSize = fileSize;
    }

    public Uri getUri() {
        return mUri;
    }

    public IFileType getFileType() {
        return mFileType;
    }

    public long getFileSize() {
        return mFileSize;
    }
}
