package com.weldalin.docsync.server;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.DocSync;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.ResultStatus;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.base.uitl.DiffKit;
import com.weldalin.docsync.client.exception.ClientDocSyncException;
import com.weldalin.docsync.server.change.ChangeSequence;
import com.weldalin.docsync.server.listener.SyncDataListener;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;
import com.weldalin.docsync.server.repository.IDocumentRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 文档同步服务端
 * <p>
 * Every user has one sequence. Each stored change (create -1, modify mask, delete -2) takes the
 * next sequence, so a client that knows sequence s asks for the documents above s (checkout), then
 * their attribute values (download), and may only upload while it is at the server's sequence.
 * The repository calls, in the terms used here:
 * <ul>
 * <li>queryDocumentByGreaterThanSequence(oc, s, end, withDeletion, limit): the documents with
 * s &lt; sequence &lt;= end, deleted ones only when withDeletion, ascending by sequence, at most
 * limit;</li>
 * <li>queryChangeChainByDocumentSid(oc, s, sids): each document's changes above s, ascending;</li>
 * <li>queryDocumentByDocumentSid(oc, sids): the stored documents, deleted ones included (change
 * -2);</li>
 * <li>fillDocumentAttr(oc, fills): each existing document's values of the fill's marks, in the
 * marks' order;</li>
 * <li>operateDocumentList(oc, create, modify, delete, sequence): stores the changes with their
 * sequences (a create's sid is filled before) and sets the user's sequence.</li>
 * </ul>
 */
public class DocSyncServer extends DocSync {
    /** 每次检出的文档数 */
    private static final int CHECKOUT_SIZE = 100;

    IDocumentRepository mRepository;
    SyncDataListener syncDataListener;
    private DocumentManager mManager = new DocumentManager(this);

    public void setDocumentRepository(IDocumentRepository repository) {
        mRepository = repository;
    }

    /** Binds the adapter whose operate answers the clients' requests. */
    public void setAdapter(DocSyncServerAdapter<?> adapter) {
        adapter.setDocSyncServer(this);
    }

    public void setSyncDataListener(SyncDataListener listener) {
        syncDataListener = listener;
    }

    public DocumentManager getDocumentManager() {
        return mManager;
    }

    /**
     * Reads back a client's OperateContext.toMeta(): "userId:u;deviceId:d;key:value...".
     */
    public OperateContext obtainOperateContext(String meta) throws ClientDocSyncException {
        String userId = null;
        String deviceId = null;
        Map<String, String> extras = new HashMap<>();
        if (meta != null) {
            for (String item : meta.split(";")) {
                int colon = item.indexOf(':');
                if (colon < 0) continue;
                String key = item.substring(0, colon);
                String value = item.substring(colon + 1);
                if (key.equals("userId")) {
                    userId = value;
                } else if (key.equals("deviceId")) {
                    deviceId = value;
                } else {
                    extras.put(key, value);
                }
            }
        }
        if (userId == null || userId.isEmpty() || userId.equals("null")) {
            throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, "meta缺少userId:" + meta);
        }
        return obtainOperateContext(userId, deviceId, extras);
    }

    /**
     * 检出：sequence 之后变化的文档，每轮最多 CHECKOUT_SIZE 个；没有更多时返回服务端当前序列号。
     * A first checkout skips deleted documents and reports every other one as created; later ones
     * merge each document's changes above sequence.
     */
    protected CheckoutResult checkoutOperate(OperateContext operateContext, long sequence, boolean isFirstCheckout) throws Exception {
        long current = mRepository.getSequence(operateContext);
        List<Document> docs = sequence >= current ? new ArrayList<>()
                : mRepository.queryDocumentByGreaterThanSequence(operateContext, sequence, current, !isFirstCheckout, CHECKOUT_SIZE);
        if (docs.isEmpty()) {
            return new CheckoutResult(ErrorCode.SUCCESS, current, new DocumentBasic[0]);
        }
        Map<String, List<ChangeSequence>> chains = new HashMap<>();
        if (!isFirstCheckout) {
            List<String> sids = new ArrayList<>(docs.size());
            for (Document doc : docs) sids.add(doc.sid);
            for (DocumentChangeChain chain : mRepository.queryChangeChainByDocumentSid(operateContext, sequence, sids)) {
                chains.put(chain.getSid(), chain.getChangeChain());
            }
        }
        DocumentBasic[] data = new DocumentBasic[docs.size()];
        long last = sequence;
        for (int i = 0; i < data.length; i++) {
            Document doc = docs.get(i);
            long change = isFirstCheckout ? -1L : mergeChange(doc.change, chains.get(doc.sid));
            data[i] = new DocumentBasic(null, doc.sid, null, doc.type, change, doc.sequence);
            last = Math.max(last, doc.sequence);
        }
        return new CheckoutResult(ErrorCode.SUCCESS, last, data);
    }

    /** Deleted last wins, then created, otherwise the union of the masks. */
    private static long mergeChange(long latest, List<ChangeSequence> chain) {
        if (chain == null || chain.isEmpty() || latest == -2L) return latest;
        long change = 0;
        for (ChangeSequence c : chain) {
            if (c.getChange() == -2L) return -2L;
            change = c.getChange() == -1L || change == -1L ? -1L : change | c.getChange();
        }
        return change;
    }

    /**
     * 下载：给定文档的属性值。A normal download leaves out lazily downloaded attributes, which the
     * client fetches with lazyDownload; a document the server doesn't hold comes back as
     * DOCUMENT_LOSE, a deleted one without attributes.
     */
    protected DownloadResult downloadOperate(OperateContext operateContext, long sequence, boolean lazyDownload, List<Document> forDownloadDocumentList) throws Exception {
        Map<String, Document> stored = queryStored(operateContext, forDownloadDocumentList);
        List<FillDocumentAttr> fills = new ArrayList<>();
        Map<String, FillDocumentAttr> fillMap = new HashMap<>();
        for (Document doc : forDownloadDocumentList) {
            Document s = stored.get(doc.sid);
            if (s == null || s.change == -2L) continue;
            List<AttrMark> marks = new ArrayList<>();
            for (AttrMark mark : getAllDocumentAttrMarks(s.type)) {
                if (mark.has(doc.change) && (lazyDownload || !mark.isLazyDownload())) {
                    marks.add(mark);
                }
            }
            FillDocumentAttr fill = new FillDocumentAttr(doc.sid, s.type, marks);
            fills.add(fill);
            fillMap.put(doc.sid, fill);
        }
        if (!fills.isEmpty()) {
            mRepository.fillDocumentAttr(operateContext, fills);
        }
        DocumentEntity[] data = new DocumentEntity[forDownloadDocumentList.size()];
        for (int i = 0; i < data.length; i++) {
            Document doc = forDownloadDocumentList.get(i);
            Document s = stored.get(doc.sid);
            FillDocumentAttr fill = fillMap.get(doc.sid);
            if (s == null || fill != null && !fill.isDocumentAttrValid()) {
                data[i] = new DocumentEntity(ResultStatus.DOCUMENT_LOSE, doc.sid, null, doc.type, doc.change, doc.sequence, new DocumentEntityAttr[0]);
                continue;
            }
            List<DocumentAttr> attrs = fill == null ? new ArrayList<>() : fill.getDocumentAttrs();
            DocumentEntityAttr[] a = new DocumentEntityAttr[attrs.size()];
            for (int j = 0; j < a.length; j++) {
                DocumentAttr attr = attrs.get(j);
                a[j] = new DocumentEntityAttr(attr.mark.getType() + ";" + attr.mark.getMask(), attr.value, null);
            }
            data[i] = new DocumentEntity(null, doc.sid, null, s.type, doc.change, s.sequence, a);
        }
        return new DownloadResult(ErrorCode.SUCCESS, data);
    }

    /**
     * 上传：only a client at the server's sequence may upload (else CLIENT_SEQUENCE_INVALID, and
     * it syncs first). Every stored change takes the next sequence. A diff-patched attribute
     * whose md5 doesn't match the stored value leaves its document unchanged with
     * DIFF_PATCH_NO_MATCH; a modified document the server doesn't hold gives DOCUMENT_LOSE.
     */
    protected UploadResult uploadOperate(OperateContext operateContext, long client, List<DocumentSpecial> uploadDocumentList) throws Exception {
        long sequence = mRepository.getSequence(operateContext);
        if (client != sequence) {
            return new UploadResult(ErrorCode.CLIENT_SEQUENCE_INVALID);
        }
        Map<String, Document> stored = queryStored(operateContext, uploadDocumentList);
        Map<String, String> patchBases = queryPatchBases(operateContext, uploadDocumentList, stored);

        List<DocumentTransform.Create> creates = new ArrayList<>();
        List<DocumentTransform.Modify> modifies = new ArrayList<>();
        List<DocumentTransform.Delete> deletes = new ArrayList<>();
        DocumentBasic[] data = new DocumentBasic[uploadDocumentList.size()];
        Map<Integer, DocumentTransform.Create> createIndex = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            DocumentSpecial doc = uploadDocumentList.get(i);
            if (doc.change == -1L) {
                DocumentTransform.Create create = new DocumentTransform.Create(doc.cid, doc.type, ++sequence, doc.attrs);
                create.fill(UUID.randomUUID().toString());
                creates.add(create);
                createIndex.put(i, create);
                continue;
            }
            Document s = doc.sid == null ? null : stored.get(doc.sid);
            if (doc.change == -2L || s != null && s.change == -2L) {
                if (s != null && s.change != -2L) {
                    deletes.add(new DocumentTransform.Delete(doc.sid, s.type, ++sequence));
                }
                data[i] = new DocumentBasic(null, doc.sid, doc.cid, doc.type, -2L, s == null || s.change != -2L ? sequence : s.sequence);
                continue;
            }
            if (s == null) {
                data[i] = new DocumentBasic(ResultStatus.DOCUMENT_LOSE, doc.sid, doc.cid, doc.type, doc.change, doc.sequence);
                continue;
            }
            if (!applyPatches(doc, patchBases.get(doc.sid))) {
                data[i] = new DocumentBasic(ResultStatus.DIFF_PATCH_NO_MATCH, doc.sid, doc.cid, doc.type, doc.change, doc.sequence);
                continue;
            }
            modifies.add(new DocumentTransform.Modify(s, doc.sid, s.type, doc.change, ++sequence, doc.attrs));
            data[i] = new DocumentBasic(null, doc.sid, doc.cid, doc.type, doc.change, sequence);
        }
        if (sequence != client) {
            mRepository.operateDocumentList(operateContext, creates, modifies, deletes, sequence);
        }
        for (Map.Entry<Integer, DocumentTransform.Create> e : createIndex.entrySet()) {
            DocumentTransform.Create c = e.getValue();
            data[e.getKey()] = new DocumentBasic(null, c.getSid(), c.getCid(), c.getType(), -1L, c.getSequence());
        }
        return new UploadResult(ErrorCode.SUCCESS, sequence, data);
    }

    /** 业务方在服务端直接提交文档变化，与客户端上传同样处理 */
    public UploadResult uploadOperateContext(OperateContext operateContext, long sequence, List<DocumentSpecial> uploadDocumentList) throws Exception {
        return uploadOperate(operateContext, sequence, uploadDocumentList);
    }

    private Map<String, Document> queryStored(OperateContext operateContext, List<? extends Document> docs) throws Exception {
        List<String> sids = new ArrayList<>(docs.size());
        for (Document doc : docs) {
            if (doc.sid != null) sids.add(doc.sid);
        }
        Map<String, Document> stored = new HashMap<>();
        if (!sids.isEmpty()) {
            for (Document doc : mRepository.queryDocumentByDocumentSid(operateContext, sids)) {
                stored.put(doc.sid, doc);
            }
        }
        return stored;
    }

    /** The stored values that uploaded diff patches apply to, by sid. */
    private Map<String, String> queryPatchBases(OperateContext operateContext, List<DocumentSpecial> docs, Map<String, Document> stored) throws Exception {
        List<FillDocumentAttr> fills = new ArrayList<>();
        for (DocumentSpecial doc : docs) {
            Document s = doc.sid == null ? null : stored.get(doc.sid);
            if (s == null || s.change == -2L || doc.change < 0) continue;
            for (DocumentAttr attr : doc.attrs) {
                if (attr.mark.isEnableDiffPatch() && attr.md5 != null) {
                    List<AttrMark> marks = new ArrayList<>(1);
                    marks.add(attr.mark);
                    fills.add(new FillDocumentAttr(doc.sid, s.type, marks));
                }
            }
        }
        Map<String, String> bases = new HashMap<>();
        if (!fills.isEmpty()) {
            mRepository.fillDocumentAttr(operateContext, fills);
            for (FillDocumentAttr fill : fills) {
                if (fill.isDocumentAttrValid()) {
                    bases.put(fill.getSid(), (String) fill.getDocumentAttrs().get(0).value);
                }
            }
        }
        return bases;
    }

    /** Turns the document's diff patch back into the full value; false when it doesn't fit. */
    private static boolean applyPatches(DocumentSpecial doc, String base) {
        for (DocumentAttr attr : doc.attrs) {
            if (attr.mark.isEnableDiffPatch() && attr.md5 != null) {
                if (base == null || !attr.md5.equals(DiffKit.getMD5(base))) return false;
                String value = DiffKit.applyValuePatch(base, (String) attr.value);
                if (value == null) return false;
                attr.value = value;
                attr.md5 = null;
            }
        }
        return true;
    }
}
