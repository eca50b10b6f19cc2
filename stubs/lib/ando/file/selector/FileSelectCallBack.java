/** Stand-in for the ando.file library (not served here): the outcome of a selection. */
package ando.file.selector;

import java.util.List;

public interface FileSelectCallBack {
    void onSuccess(List<FileSelectResult> results);

    void onError(Throwable e);
}
