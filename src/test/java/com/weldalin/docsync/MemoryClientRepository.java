/*
 * Serves the client document repository from memory for tests: rows sit in a cid-ordered map and
 * each document's attribute values in a map keyed by attribute key. Create hands out cids from a
 * counter, modify replaces only rows already stored, and trace rewrites sid, sequence and
 * localChange on the stored row. Every query goes through select, which filters, sorts by level
 * and trims to a batch; the change, lazyChange and localChange fields decide which rows wait for
 * upload, download or build. Transactions run their task while holding the instance lock that the
 * writers also take.
 */
package com.weldalin.docsync;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;
import com.weldalin.docsync.client.repository.IDocumentRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The app's document table and entity tables in memory: rows are copied in and out like the DAO
 * does, queries follow DocumentDao's SQL.
 */
class MemoryClientRepository implements IDocumentRepository {
    /**
     * A TreeMap walks rows in cid order, and the stable sort by level in select keeps that order
     * among rows of equal level.
     */
    final Map<Long, DocumentClient> docs = new TreeMap<>();
    /** Entity values by cid, then attribute key. */
    final Map<Long, Map<String, Object>> entities = new HashMap<>();
    /**
     * Sync sequence set and read through setSequence and getSequence; it has nothing to do with
     * nextCid.
     */
    long sequence;
    /**
     * Used only for rows that arrive without a cid, starting at 1.
     */
    private long nextCid = 1;

    static DocumentClient copy(DocumentClient d) {
        DocumentClient c = new DocumentClient(d.sid, d.cid, d.type, d.change, d.sequence, d.parentId, d.localChange, d.level);
        c.lazyChange = d.lazyChange;
        c.diffPatchData = d.diffPatchData;
        c.diffPatchLimit = d.diffPatchLimit;
        c.conflictData = d.conflictData;
        c.status = d.status;
        return c;
    }

    /**
     * Returns the stored row itself, so a test that changes it changes the repository's state.
     */
    DocumentClient doc(long cid) {
        return docs.get(cid);
    }

    /**
     * Creates an empty map on first access, so entity writes need no prior create.
     */
    Map<String, Object> entity(long cid) {
        return entities.computeIfAbsent(cid, k -> new HashMap<>());
    }

    /**
     * Copies the matches, sorts them by level and keeps the first limit: three matches at levels
     * 3, 1 and 2 with limit 2 give the rows at levels 1 and 2.
     */
    private synchronized List<DocumentClient> select(Predicate<DocumentClient> where, int limit) {
        List<DocumentClient> list = new ArrayList<>();
        for (DocumentClient d : docs.values()) {
            if (where.test(d)) list.add(copy(d));
        }
        list.sort(Comparator.comparingInt(d -> d.level));
        return list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    private static boolean downloadable(DocumentClient d) {
        return d.status != null && d.status < 100;
    }

    @Override
    public synchronized void createDocument(OperateContext oc, List<DocumentClient> list) {
        for (DocumentClient d : list) {
            // fillCid is called on the caller's object, so the caller sees the new cid; a row with
            // a cid already stored overwrites that row.
            if (d.cid == null) d.fillCid(nextCid++);
            docs.put(d.cid, copy(d));
        }
    }

    @Override
    public synchronized void deleteDocument(OperateContext oc, List<DocumentClient> list) {
        for (DocumentClient d : list) docs.remove(d.cid);
    }

    @Override
    public synchronized void modifyDocument(OperateContext oc, List<DocumentClient> list) {
        for (DocumentClient d : list) {
            // Rows whose cid is not stored are ignored rather than inserted.
            if (docs.containsKey(d.cid)) docs.put(d.cid, copy(d));
        }
    }

    @Override
    public synchronized void traceDocument(OperateContext oc, List<DocumentClient> list) {
        for (DocumentClient d : list) {
            // This is the stored row, not a copy; each cid in the list must already be stored.
            DocumentClient row = docs.get(d.cid);
            row.sid = d.sid;
            row.sequence = d.sequence;
            row.localChange = d.localChange;
        }
    }

    @Override
    public List<DocumentClient> queryDocumentByDocumentCid(OperateContext oc, Collection<Long> cidList) {
        return select(d -> cidList.contains(d.cid), Integer.MAX_VALUE);
    }

    @Override
    public List<DocumentClient> queryDocumentByDocumentSid(OperateContext oc, Collection<String> sidList) {
        return select(d -> d.sid != null && sidList.contains(d.sid), Integer.MAX_VALUE);
    }

    @Override
    public List<DocumentClient> queryDocumentConflicted(OperateContext oc) {
        return select(d -> d.conflictData != null, Integer.MAX_VALUE);
    }

    @Override
    public List<DocumentClient> queryDocumentByWaitUpload(OperateContext oc, int batch) {
        // Only rows that carry a local change and have no pending server change, lazy or not.
        return select(d -> d.change == 0 && d.lazyChange == 0 && d.localChange != 0, batch);
    }

    @Override
    public List<DocumentClient> queryDocumentByWaitDownload(OperateContext oc, int batch) {
        return select(d -> d.change != 0 && downloadable(d), batch);
    }

    @Override
    public List<DocumentClient> queryDocumentByWaitLazyDownload(OperateContext oc, List<Long> nodes, int batch) {
        // With nodes named, every matching node is returned and batch is not applied.
        return select(d -> d.lazyChange != 0 && downloadable(d) && (nodes.isEmpty() || nodes.contains(d.cid)),
                nodes.isEmpty() ? batch : Integer.MAX_VALUE);
    }

    @Override
    public List<DocumentClient> queryDocumentInBuildProgress(OperateContext oc, int page, int limit) {
        List<DocumentClient> all = select(d -> d.change != 0 || d.lazyChange != 0 || d.localChange != 0, Integer.MAX_VALUE);
        // Pages start at 1: with 25 rows, page 2 and limit 10 give rows 10 to 19, and a page past
        // the end gives an empty list.
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    @Override
    public synchronized long getSequence(OperateContext oc) {
        return sequence;
    }

    @Override
    public synchronized void setSequence(OperateContext oc, long sequence) {
        this.sequence = sequence;
    }

    @Override
    public synchronized void recreateDocumentByGreaterThanSequence(OperateContext oc, long sequence) {
        for (DocumentClient d : docs.values()) {
            // Marks rows newer than the given sequence with localChange -1, changing the stored
            // rows in place.
            if (d.sequence > sequence) d.localChange = -1;
        }
    }

    @Override
    public synchronized void createDocumentEntity(OperateContext oc, List<DocumentSpecial> patches) {
        for (DocumentSpecial p : patches) {
            // Create drops the old values first, whereas modify below merges keys into them.
            entities.remove(p.cid);
            for (DocumentAttr a : p.attrs) entity(p.cid).put(a.mark.getKey(), a.value);
        }
    }

    @Override
    public synchronized void modifyDocumentEntity(OperateContext oc, List<DocumentSpecial> patches) {
        for (DocumentSpecial p : patches) {
            for (DocumentAttr a : p.attrs) entity(p.cid).put(a.mark.getKey(), a.value);
        }
    }

    @Override
    public synchronized void deleteDocumentEntity(OperateContext oc, List<DocumentClient> list) {
        for (DocumentClient d : list) entities.remove(d.cid);
    }

    @Override
    public synchronized void fillDocumentEntity(OperateContext oc, List<FillDocumentAttr> fills) {
        for (FillDocumentAttr f : fills) {
            Map<String, Object> e = entities.get(f.getCid());
            // Attributes of a cid with no stored entity are left unfilled.
            if (e == null) continue;
            for (DocumentAttr a : f.getDocumentAttrs()) a.fillValue(e.get(a.mark.getKey()));
        }
    }

    @Override
    public synchronized void runInTransaction(OperateContext oc, TransactionTask task) {
        // Runtime exceptions pass through unchanged and checked ones are wrapped; the lock stays
        // held for the whole task.
        try {
            task.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
