package com.weldalin.docsync.base.model.dto.common;

/**
 * A document with the attributes it carries. Field names are the JSON wire names.
 */
public class DocumentEntity {
    public Integer status;
    public String sid;
    public Long cid;
    public int type;
    public long change;
    public long sequence;
    public DocumentEntityAttr[] attrs;

    public DocumentEntity(Integer status, String sid, Long cid, int type, long change, long sequence, DocumentEntityAttr[] attrs) {
        this.status = status;
        this.sid = sid;
        this.cid = cid;
        this.type = type;
        this.change = change;
        this.sequence = sequence;
        this.attrs = attrs;
    }
}
