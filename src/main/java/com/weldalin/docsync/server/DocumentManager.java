/*
 * Builds document entities for server-side create, modify and delete, and applies a batch of them
 * for one user and client as a single upload. Attribute marks are encoded as "type;mask" strings,
 * and the modify builder parses the mask part back out of them. operateDocuments looks up the
 * stored sequence of each entry marked -1 and uploads at the repository's current sequence. It
 * throws on any error code, then writes server-assigned sids back into the caller's entities,
 * matching them by cid.
 */
package com.weldalin.docsync.server;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.server.exception.ServerDocSyncException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><b>Desc：</b><br>
 * Document Manager
 */
public class DocumentManager {
    private DocSyncServer mDocSync;

    DocumentManager(DocSyncServer docSync) {
        mDocSync = docSync;
    }

    /**
     * Marks and values are paired by index, so values must hold at least as many items as
     * attrMarks; a mark with type 3 and mask 4 gets the mark string "3;4".
     */
    public DocumentEntityAttr[] makeDocumentEntityAttr(List<AttrMark> attrMarks, List<Object> values) {
        DocumentEntityAttr[] attrs = new DocumentEntityAttr[attrMarks.size()];
        for (int i=0; i<attrMarks.size(); i++) {
            AttrMark mark = attrMarks.get(i);
            Object value = values.get(i);
            attrs[i] = new DocumentEntityAttr(mark.getType() + ";" + mark.getMask(), value, null);
        }
        return attrs;
    }

    /** make document entity for create */
    public DocumentEntity makeDocumentEntityWithCreate(int type, long sequence, DocumentEntityAttr[] attrs) {
        return new DocumentEntity(null, null, sequence, type, -1L, 0L, attrs);
    }

    /** make document entity for modify */
    public DocumentEntity makeDocumentEntityWithModify(int type, String sid, DocumentEntityAttr[] attrs) {
        // ORs the mask part of every mark; for "3;4" and "3;1" the result is 4 | 1 = 5, and for an
        // empty attrs array it stays 0.
        long mask = 0L;
        for (DocumentEntityAttr attr : attrs) {
            mask |= Long.parseLong(attr.mark.split(";")[1]);
        }
        return new DocumentEntity(null, sid, null, type, mask, -1L, attrs);
    }

    /** make document entity for delete */
    public DocumentEntity makeDocumentEntityWithDelete(int type, String sid) {
        // A delete carries an empty attribute array.
        return new DocumentEntity(null, sid, null, type, -2L, -1L, new DocumentEntityAttr[0]);
    }

    public void operateDocuments(String userId, String clientId, List<DocumentEntity> documents) throws Exception {
        OperateContext operateContext = mDocSync.obtainOperateContext(userId, clientId, null);
        List<DocumentSpecial> list = new ArrayList<>(documents.size());
        List<String> modifyDocuments = null;
        for (DocumentEntity doc : documents) {
            // Entries marked -1 refer to existing documents, so their sids are collected for one
            // batch lookup.
            if (doc.sequence == -1L) { // for modify or delete
                if (modifyDocuments == null) {
                    modifyDocuments = new ArrayList<>();
                }
                modifyDocuments.add(doc.sid);
            }
            list.add(DocumentSpecial.fromEntity(mDocSync, doc));
        }
        if (modifyDocuments != null) {
            Map<String, Document> modifyDocumentMaps;
            List<Document> modifyDocumentList = mDocSync.mRepository.queryDocumentByDocumentSid(operateContext, modifyDocuments);
            // Indexed by sid so each special entry can find its stored document in constant time.
            modifyDocumentMaps = new HashMap<>(modifyDocumentList.size());
            for (Document document : modifyDocumentList) {
                modifyDocumentMaps.put(document.sid, document);
            }
            for (DocumentSpecial doc : list) {
                Document document = modifyDocumentMaps.get(doc.sid);
                // Copies the stored sequence onto matching entries; entries with no stored
                // document keep their own sequence.
                if (document != null) {
                    doc.sequence = document.sequence;
                }
            }
        }

        // The upload runs against the repository's current sequence for this user.
        long sequence = mDocSync.mRepository.getSequence(operateContext);
        UploadResult result = mDocSync.uploadOperateContext(operateContext, sequence, list);
        // Throws ServerDocSyncException on any non-success code, so sids are only written back
        // after a successful upload.
        handlerError(result.error);

        Map<Long, String> simpleMap = null;
        // Only result entries with a cid have a sid to hand back.
        for (DocumentBasic basic : result.data) {
            if (basic.cid != null) {
                if (simpleMap == null) {
                    simpleMap = new HashMap<>();
                }
                simpleMap.put(basic.cid, basic.sid);
            }
        }
        if (simpleMap != null) {
            // Mutates the caller's entities in place, so the list passed in ends up holding the
            // sids of created documents.
            for (DocumentEntity doc : documents) {
                if (simpleMap.containsKey(doc.cid)) {
                    doc.sid = simpleMap.get(doc.cid);
                }
            }
        }
    }

    private void handlerError(int errorCode) throws DocSyncException {
        if (errorCode != ErrorCode.SUCCESS) {
            throw new ServerDocSyncException(errorCode);
        }
    }
}
