package com.weldalin.docsync;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.server.change.ChangeSequence;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;
import com.weldalin.docsync.server.repository.IDocumentRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (and of the docsync tests): the docsync server's store in memory,
 * for one user: documents by sid, their change chains and
 * attribute values by mark key.
 */
public class MemoryServerRepository implements IDocumentRepository {
    long sequence;
    public final Map<String, Document> docs = new HashMap<>();
    final Map<String, List<ChangeSequence>> chains = new HashMap<>();
    public final Map<String, Map<String, Object>> values = new HashMap<>();
    /** Runs once at the next getSequence, while the server holds the user's operation. */
    Runnable onGetSequence;

    @Override
    public synchronized long getSequence(OperateContext oc) {
        Runnable hook = onGetSequence;
        onGetSequence = null;
        if (hook != null) hook.run();
        return sequence;
    }

    @Override
    public synchronized List<Document> queryDocumentByGreaterThanSequence(OperateContext oc, long start, long end, boolean withDeletion, int limit) {
        List<Document> list = new ArrayList<>();
        for (Document d : docs.values()) {
            if (d.sequence > start && d.sequence <= end && (withDeletion || d.change != -2L)) list.add(new Document(d));
        }
        list.sort(null);
        return list.size() > limit ? list.subList(0, limit) : list;
    }

    @Override
    public synchronized List<Document> queryDocumentByDocumentSid(OperateContext oc, List<String> idList) {
        List<Document> list = new ArrayList<>();
        for (String sid : idList) {
            if (docs.containsKey(sid)) list.add(new Document(docs.get(sid)));
        }
        return list;
    }

    @Override
    public synchronized List<Document> queryDocumentBySequenceRange(OperateContext oc, long start, long end, boolean isSingle) {
        return queryDocumentByGreaterThanSequence(oc, start, end, true, Integer.MAX_VALUE);
    }

    @Override
    public synchronized List<DocumentChangeChain> queryChangeChainByDocumentSid(OperateContext oc, long start, List<String> sids) {
        List<DocumentChangeChain> list = new ArrayList<>();
        for (String sid : sids) {
            List<ChangeSequence> chain = new ArrayList<>();
            for (ChangeSequence c : chains.getOrDefault(sid, new ArrayList<>())) {
                if (c.getSequence() > start) chain.add(c);
            }
            list.add(new DocumentChangeChain(sid, chain));
        }
        return list;
    }

    @Override
    public synchronized void fillDocumentAttr(OperateContext oc, List<FillDocumentAttr> fills) {
        for (FillDocumentAttr f : fills) {
            Map<String, Object> v = values.get(f.getSid());
            if (v == null) continue;
            List<DocumentAttr> attrs = new ArrayList<>();
            for (AttrMark mark : f.getAttrMarks()) attrs.add(new DocumentAttr(mark, v.get(mark.getKey()), null));
            f.fillDocumentAttrs(attrs);
        }
    }

    @Override
    public synchronized void operateDocumentList(OperateContext oc, List<DocumentTransform.Create> create, List<DocumentTransform.Modify> modify,
                                                 List<DocumentTransform.Delete> delete, long updateSequence) {
        for (DocumentTransform.Create c : create) {
            store(c.getSid(), c.getType(), -1L, c.getSequence(), c.getDocumentAttrs());
        }
        for (DocumentTransform.Modify m : modify) {
            store(m.getSid(), m.getType(), m.getChange(), m.getSequence(), m.getDocumentAttrs());
        }
        for (DocumentTransform.Delete d : delete) {
            store(d.getSid(), d.getType(), -2L, d.getSequence(), null);
            values.remove(d.getSid());
        }
        sequence = updateSequence;
    }

    private void store(String sid, int type, long change, long seq, List<DocumentAttr> attrs) {
        docs.put(sid, new Document(null, sid, null, type, change, seq));
        chains.computeIfAbsent(sid, k -> new ArrayList<>()).add(new ChangeSequence(change, seq));
        if (attrs != null) {
            Map<String, Object> v = values.computeIfAbsent(sid, k -> new HashMap<>());
            for (DocumentAttr a : attrs) v.put(a.mark.getKey(), a.value);
        }
    }
}
