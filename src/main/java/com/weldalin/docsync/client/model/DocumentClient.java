/*
 * A client-side copy of a synced `Document` that adds tree position (`level`, `parentId`) and two
 * more change counters (`localChange`, `lazyChange`) beside the inherited `change`. It also holds
 * diff-patch and conflict payloads. The three `altar` methods update one counter each, but they
 * share a single `alter` slot. That slot keeps only the value of whichever counter was altered
 * first. Both constructors reset `status` to 0.
 */
package com.weldalin.docsync.client.model;

import com.weldalin.docsync.base.model.StatusCode;
import com.weldalin.docsync.base.model.doo.Document;

public class DocumentClient extends Document {
    public int level;
    public long parentId;
    public long localChange;
    public long lazyChange;

    public String diffPatchData;
    public boolean diffPatchLimit;
    public String conflictData;

    /**
     * Records the first counter value replaced on this object and is never overwritten afterward.
     * It is transient, so it is left out of Java serialization. For example, `change=5` followed
     * by `altarChange(7)` and then `altarLocalChange(2)` leaves `alter` at 5.
     */
    private transient Long alter;

    public DocumentClient(String sid, Long cid, int type, long change, long sequence, long parentId, long localChange, int level) {
        super(0,  sid,  cid,  type,  change,  sequence);
        this.parentId = parentId;
        this.localChange = localChange;
        this.level = level;
        this.status = 0;
    }

    public DocumentClient(Document data, long parentId, int level) {
        super(data);
        this.parentId = parentId;
        this.level = level;
        this.status = 0;
    }

    public void fillCid(long cid) {
        this.cid = cid;
    }

    /**
     * A non-null sid means the document is already linked to a server-side sid.
     */
    public boolean isTrace() {
        return this.sid != null;
    }

    public void statusToNormal() {
        this.status = StatusCode.NORMAL;
    }

    public void altarChange(long change) {
        if (this.alter == null) { // 保持最开始的值
            this.alter = this.change;
        }
        this.change = change;
    }

    public void altarLazyChange(long lazyChange) {
        if (this.alter == null) { // 保持最开始的值
            this.alter = this.lazyChange;
        }
        this.lazyChange = lazyChange;
    }

    public void altarLocalChange(long localChange) {
        if (this.alter == null) { // 保持最开始的值
            this.alter = this.localChange;
        }
        this.localChange = localChange;
    }

    /**
     * Returns 0 when no `altar` method has been called.
     */
    public long getAlter() {
        return alter == null ? 0 : alter;
    }

    /**
     * Requires all three counters to be zero. A document with, say, `lazyChange=3` counts as not
     * synced.
     */
    public boolean isEntitySynced() {
        return change == 0 && lazyChange == 0 && localChange == 0;
    }

    @Override
    public String toString() {
        return "DocumentClient{" +
            "level=" + level +
            ", parentId=" + parentId +
            ", lazyChange=" + lazyChange +
            ", localChange=" + localChange +
            ", sid='" + sid + '\'' +
            ", cid=" + cid +
            ", type=" + type +
            ", change=" + change +
            ", sequence=" + sequence +
            ", status=" + status +
            '}';
    }

}
