/*
 * A download request: the client's sequence and meta, the documents whose attribute values it
 * wants, and lazyDownload, which asks for the attributes that a normal download leaves out.
 */
package com.weldalin.docsync.base.model.dto;

import com.weldalin.docsync.base.model.dto.common.DocumentBasic;

public class DownloadParam {
    public long sequence;
    public String meta;
    public DocumentBasic[] data;
    public boolean lazyDownload;

    public DownloadParam(long sequence, String meta, DocumentBasic[] data, boolean lazyDownload) {
        this.sequence = sequence;
        this.meta = meta;
        this.data = data;
        this.lazyDownload = lazyDownload;
    }
}
