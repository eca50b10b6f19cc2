/*
 * An upload request: the client's sequence, which must equal the server's for the upload to be
 * accepted, its meta, and the changed documents with their attributes.
 */
package com.weldalin.docsync.base.model.dto;

import com.weldalin.docsync.base.model.dto.common.DocumentEntity;

public class UploadParam {
    public long sequence;
    public String meta;
    public DocumentEntity[] data;

    public UploadParam(long sequence, String meta, DocumentEntity[] data) {
        this.sequence = sequence;
        this.meta = meta;
        this.data = data;
    }
}
