/** Stand-in for the ando.file library (not served here): whether a picked file is kept. */
package ando.file.selector;

import android.net.Uri;

public interface FileSelectCondition {
    boolean accept(IFileType fileType, Uri uri);
}
