/*
 * The answer to an upload: an error code, the sequence after the stored changes, and one entry per
 * uploaded document, at the same index. The one-argument form gives sequence 0 and no entries.
 */
package com.weldalin.docsync.base.model.dto;

import com.weldalin.docsync.base.model.dto.common.DocumentBasic;

public class UploadResult {
    public int error;
    public long sequence;
    public DocumentBasic[] data;

    public UploadResult(int error) {
        this(error, 0, new DocumentBasic[0]);
    }

    public UploadResult(int error, long sequence, DocumentBasic[] data) {
        this.error = error;
        this.sequence = sequence;
        this.data = data;
    }
}
