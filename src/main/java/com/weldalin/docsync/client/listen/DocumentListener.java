/*
 * Callbacks for the stages of a document sync run: upload, download, lazy download and checkout,
 * plus start, finish, success and failure.
 */
package com.weldalin.docsync.client.listen;

public interface DocumentListener {
    void onSyncStart();
    void onUploadStart();
    void onUploadStop();
    void onDownloadStart();
    void onDownloadStop();
    void onLazyDownloadStart();
    void onLazyDownloadStop();
    void onCheckoutStart();
    void onCheckoutStop();
    void onSyncFinish();
    void onSyncSuccess();
    void onSyncFail(Throwable e);
}
