/*
 * The answer to a download: an error code and the documents with their attributes. The
 * one-argument constructor leaves the array empty rather than null.
 */
package com.weldalin.docsync.base.model.dto;

import com.weldalin.docsync.base.model.dto.common.DocumentEntity;

public class DownloadResult {
    public int error;
    public DocumentEntity[] data;

    public DownloadResult(int error) {
        this(error, new DocumentEntity[0]);
    }

    public DownloadResult(int error, DocumentEntity[] data) {
        this.error = error;
        this.data = data;
    }
}
