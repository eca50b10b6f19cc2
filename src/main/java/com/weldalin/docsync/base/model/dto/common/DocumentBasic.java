package com.weldalin.docsync.base.model.dto.common;

/**
 * A document without its attributes. Field names are the JSON wire names.
 */
public class DocumentBasic {
    public Integer status;
    public String sid;
    public Long cid;
    public int type;
    public long change;
    public long sequence;

    public DocumentBasic(Integer status, String sid, Long cid, int type, long change, long sequence) {
        this.status = status;
        this.sid = sid;
        this.cid = cid;
        this.type = type;
        this.change = change;
        this.sequence = sequence;
    }
}
