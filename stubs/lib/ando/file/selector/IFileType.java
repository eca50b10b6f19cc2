/** Stand-in for the ando.file library (not served here): a file type told by the document's name suffix. */
package ando.file.selector;

import android.net.Uri;

import ando.file.core.FileGlobal;

public interface IFileType {
    IFileType fromUri(Uri uri);

    /** The display name's suffix after the last dot, or "". */
    default String parseSuffix(Uri uri) {
        String[] name = {uri.getLastPathSegment()};
        try {
            FileGlobal.dumpMetaData(uri, (displayName, size) -> {
                if (displayName != null) name[0] = displayName;
            });
        } catch (RuntimeException ignored) {
            // no context or no provider: the Uri's last segment stands
        }
        String n = name[0] == null ? "" : name[0];
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1);
    }
}
