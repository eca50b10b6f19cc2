package com.weldalin.docsync.client;

import com.weldalin.docsync.base.model.StatusCode;
import com.weldalin.docsync.client.model.DocumentClient;

import java.util.Set;

/**
 * A node of the status tree. Its own flags say whether the document waits for upload or download
 * and whether that is running; the child counters total those flags over all descendants.
 */
public class DocumentStatus {
    public long cid;
    public int type;
    int level;
    long parentId;
    int status;
    DocumentStatus parent;

    boolean upload;
    boolean download;
    boolean running;

    int childUpload;
    int childUploading;
    int childDownload;
    int childDownloading;

    /** The root. */
    DocumentStatus() {
    }

    DocumentStatus(DocumentClient client) {
        cid = client.cid;
        type = client.type;
        level = client.level;
        parentId = client.parentId;
        upload = client.localChange != 0;
        download = client.change != 0 || client.lazyChange != 0;
        update(client);
    }

    void update(DocumentClient client) {
        status = client.status == null ? StatusCode.NORMAL : client.status;
    }

    void reset() {
        childUpload = childUploading = childDownload = childDownloading = 0;
    }

    /** Counts a new descendant's flags; true when a counter moved. */
    boolean appendChild(DocumentStatus child) {
        if (child.upload) childUpload++;
        if (child.download) childDownload++;
        if (child.running && child.upload) childUploading++;
        if (child.running && child.download) childDownloading++;
        return child.upload || child.download;
    }

    /** Takes a leaving descendant's flags out of the counters; true when a counter moved. */
    boolean removeChild(DocumentStatus child) {
        if (child.upload && childUpload > 0) childUpload--;
        if (child.download && childDownload > 0) childDownload--;
        if (child.running && child.upload && childUploading > 0) childUploading--;
        if (child.running && child.download && childDownloading > 0) childDownloading--;
        return child.upload || child.download;
    }

    void joinWatchNotify(Set<DocumentStatus> notify) {
        if (notify != null) {
            notify.add(this);
        }
    }

    public boolean hasConflict() {
        return status == StatusCode.CONFLICT;
    }

    public boolean isRunning(boolean withChild) {
        return running || withChild && (childUploading > 0 || childDownloading > 0);
    }

    public boolean isUpload(boolean withChild) {
        return upload || withChild && childUpload > 0;
    }

    public boolean isDownload(boolean withChild) {
        return download || withChild && childDownload > 0;
    }

    public boolean isUpDown(boolean withChild) {
        return isUpload(withChild) && isDownload(withChild);
    }

    @Override
    public String toString() {
        return "DocumentStatus{cid=" + cid + ", type=" + type + ", upload=" + upload + ", download=" + download
                + ", running=" + running + '}';
    }
}
