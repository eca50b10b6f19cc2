/*
 * A mutable record of a document's identity, type, change value and sequence, with constructors
 * that copy from another Document or from a DocumentBasic. compareTo looks only at sequence, so
 * documents with equal sequences compare as 0 even when their sids differ.
 */
package com.weldalin.docsync.base.model.doo;

import com.weldalin.docsync.base.model.dto.common.DocumentBasic;

/**
 * A document: sid on the server, cid on the client, change -1 created, -2 deleted, otherwise the
 * mask of changed attributes. Ordered by sequence.
 */
public class Document implements Comparable<Document> {
    /**
     * Null means no status is recorded; the four-argument constructor also leaves cid null.
     */
    public Integer status;
    public String sid;
    public Long cid;
    public int type;
    public long change;
    public long sequence;

    public Document(Integer status, String sid, Long cid, int type, long change, long sequence) {
        this.status = status;
        this.sid = sid;
        this.cid = cid;
        this.type = type;
        this.change = change;
        this.sequence = sequence;
    }

    public Document(String sid, int type, long change, long sequence) {
        this(null, sid, null, type, change, sequence);
    }

    public Document(Document data) {
        this(data.status, data.sid, data.cid, data.type, data.change, data.sequence);
    }

    public static Document fromBasic(DocumentBasic basic) {
        return new Document(basic.status, basic.sid, basic.cid, basic.type, basic.change, basic.sequence);
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public int compareTo(Document o) {
        // Long.compare avoids the overflow that subtracting two longs could cause.
        return Long.compare(sequence, o.sequence);
    }

    @Override
    public String toString() {
        return "Document{sid='" + sid + "', cid=" + cid + ", type=" + type + ", change=" + change
                + ", sequence=" + sequence + ", status=" + status + '}';
    }
}
