/*
 * Part of the stand-in server: write/sync/* run the project's own docsync server
 * (SafeDocSyncServer with the JSON and ProtoBuf adapters) on an in-memory repository per user,
 * with the document types the app registers in SyncConfig (server-side id attributes). It keeps
 * each chapter's uploaded versions for write/chapterHistory.
 */
package com.weldalin.mogu.server;

import com.google.gson.Gson;
import com.weldalin.docsync.JsonDocSyncServerAdapter;
import com.weldalin.docsync.ProtoBufDocSyncServerAdapter;
import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.AttrMarkCreator;
import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.DocumentLevel;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.MemoryServerRepository;
import com.weldalin.docsync.server.DocSyncServer;
import com.weldalin.docsync.server.SafeDocSyncServer;
import com.weldalin.docsync.server.listener.SyncDataListener;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;
import com.weldalin.docsync.server.repository.IDocumentRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SyncHost {
    static final int CHAPTER = 13;

    /** Every user's documents, by user id. */
    final Map<String, MemoryServerRepository> repositories = new ConcurrentHashMap<>();
    /** Chapter sid -> its uploaded contents, newest last: {content, time}. */
    final Map<String, List<Object[]>> history = new ConcurrentHashMap<>();
    final IDocumentOperate<String> json;
    final IDocumentOperate<byte[]> protoBuf;
    /** Takes changes submitted on the server (another device's edit), as an upload does. */
    private DocSyncServer direct;

    @SuppressWarnings("unchecked")
    SyncHost(Gson gson) {
        json = serve(new JsonDocSyncServerAdapter(gson)).getDocumentOperate();
        protoBuf = serve(new ProtoBufDocSyncServerAdapter()).getDocumentOperate();
    }

    private <A extends com.weldalin.docsync.server.DocSyncServerAdapter<?>> A serve(A adapter) {
        DocSyncServer server = new SafeDocSyncServer();
        if (direct == null) direct = server;
        register(server);
        server.setDocumentRepository(new PerUser());
        server.setAdapter(adapter);
        server.setSyncDataListener(new SyncDataListener() {
            @Override
            public void checkout(OperateContext c, CheckoutParam p, CheckoutResult r) {
            }

            @Override
            public void download(OperateContext c, DownloadParam p, DownloadResult r) {
            }

            @Override
            public void upload(OperateContext c, UploadParam p, UploadResult r) {
                keepHistory(c, r);
            }
        });
        return adapter;
    }

    private void keepHistory(OperateContext c, UploadResult r) {
        MemoryServerRepository repo = repository(c);
        if (r.data == null) return;
        synchronized (repo) {
            for (DocumentBasic b : r.data) {
                Document doc = b.sid == null ? null : repo.docs.get(b.sid);
                Map<String, Object> values = doc == null ? null : repo.values.get(b.sid);
                if (doc == null || doc.type != CHAPTER || values == null || values.get("content") == null) continue;
                List<Object[]> versions = history.computeIfAbsent(b.sid, k -> new ArrayList<>());
                String content = String.valueOf(values.get("content"));
                if (versions.isEmpty() || !versions.get(versions.size() - 1)[0].equals(content)) {
                    versions.add(new Object[]{content, System.currentTimeMillis()});
                }
            }
        }
    }

    /** Another device of that user rewrites the chapter with that title (for tests and the start command). */
    void editChapter(String userId, String title, String content) throws Exception {
        MemoryServerRepository repo = repositories.get(userId);
        OperateContext c = direct.obtainOperateContext(userId, "other-device", null);
        synchronized (repo) {
            String sid = null;
            for (Map.Entry<String, Map<String, Object>> e : repo.values.entrySet()) {
                Document doc = repo.docs.get(e.getKey());
                if (doc != null && doc.type == CHAPTER && doc.change != -2L && title.equals(e.getValue().get("title"))) sid = e.getKey();
            }
            if (sid == null) throw new IllegalArgumentException("no chapter " + title + " on the server");
            AttrMark mark = null;
            for (AttrMark m : direct.getAllDocumentAttrMarks(CHAPTER)) if (m.getKey().equals("content")) mark = m;
            List<DocumentAttr> attrs = new ArrayList<>();
            attrs.add(new DocumentAttr(mark, content, null));
            List<DocumentSpecial> docs = new ArrayList<>();
            docs.add(new DocumentSpecial(sid, null, CHAPTER, mark.getMask(), 0, attrs));
            keepHistory(c, direct.uploadOperateContext(c, repo.getSequence(c), docs));
        }
    }

    MemoryServerRepository repository(OperateContext c) {
        return repositories.computeIfAbsent(c.getUserId(), k -> new MemoryServerRepository());
    }

    /** The document types of the app's SyncConfig, with server-side id attributes. */
    static void register(DocSyncServer s) {
        s.registerDocumentType(10, DocumentLevel.LEVEL_1, AttrMarkCreator.newCreator()
                .addStringAttr("name", 1, 20).addIntegerAttr("sort", 0).create());
        s.registerDocumentType(11, DocumentLevel.LEVEL_2, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("groupId", true).addStringAttr("name", 1, 20).addIntegerAttr("sort")
                .addStringAttr("cover", 0, 200).addStringAttr("intro", 0, 1000, true, false, true)
                .addLongAttr("trashedAt").addIntegerAttr("fee", 0).create());
        s.registerDocumentType(12, DocumentLevel.LEVEL_3, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", true).addStringAttr("name", 1, 20).addIntegerAttr("sort", 0)
                .addStringAttr("intro", 0, 500, true, false, true).addLongAttr("trashedAt", 0).create());
        s.registerDocumentType(CHAPTER, DocumentLevel.LEVEL_4, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", false).addServerDocumentIdAttr("volumeId", true)
                .addStringAttr("title", 1, 40, false, true).addIntegerAttr("sort", 0)
                .addStringAttr("content", 0, 30000, true, true, true).addIntegerAttr("wordCount", 0, false, true)
                .addLongAttr("trashedAt", 0).addLongAttr("createdAt", 1).addLongAttr("updatedAt", 1, false, true).create());
        s.registerDocumentType(14, DocumentLevel.LEVEL_3, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", true).addStringAttr("title", 1, 20).addIntegerAttr("sort", 0)
                .addStringAttr("content", 0, 30000, true, false, true).addIntegerAttr("wordCount", 0)
                .addLongAttr("trashedAt", 0).addLongAttr("createdAt", 1).addLongAttr("updatedAt", 1).create());
        s.registerDocumentType(15, DocumentLevel.LEVEL_3, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", true).addStringAttr("name", 1, 10).addIntegerAttr("sort", 0).create());
        s.registerDocumentType(16, DocumentLevel.LEVEL_4, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", false).addServerDocumentIdAttr("categoryId", true)
                .addStringAttr("name", 1, 20).addIntegerAttr("sort", 0).addStringAttr("intro", 0, 10000, true, false, true).create());
        s.registerDocumentType(17, DocumentLevel.LEVEL_5, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("bookId", false).addServerDocumentIdAttr("itemId", true)
                .addStringAttr("name", 1, 10).addIntegerAttr("sort", 0).addStringAttr("content", 0, 1000, true, false, true).create());
        s.registerDocumentType(18, DocumentLevel.LEVEL_1, AttrMarkCreator.newCreator()
                .addStringAttr("name", 1, 10).addIntegerAttr("sort", 0).addLongAttr("createdAt", 1).addLongAttr("updatedAt", 1).create());
        s.registerDocumentType(19, DocumentLevel.LEVEL_2, AttrMarkCreator.newCreator()
                .addServerDocumentIdAttr("folderId", true).addStringAttr("title", 0, 50).addIntegerAttr("sort", 0)
                .addStringAttr("style", 1, 200).addStringAttr("content", 0, 20000, true, false, true).addIntegerAttr("wordCount", 0)
                .addStringAttr("image", 0, 2000).addStringAttr("imageThumb", 0, 2000)
                .addLongAttr("createdAt", 1).addLongAttr("updatedAt", 1).create());
    }

    /** Hands each call to the calling user's repository. */
    private class PerUser implements IDocumentRepository {
        @Override
        public long getSequence(OperateContext c) {
            return repository(c).getSequence(c);
        }

        @Override
        public List<Document> queryDocumentByGreaterThanSequence(OperateContext c, long sequence, long singleReqNum, boolean withDeletion, int type) {
            return repository(c).queryDocumentByGreaterThanSequence(c, sequence, singleReqNum, withDeletion, type);
        }

        @Override
        public List<Document> queryDocumentByDocumentSid(OperateContext c, List<String> idList) {
            return repository(c).queryDocumentByDocumentSid(c, idList);
        }

        @Override
        public List<Document> queryDocumentBySequenceRange(OperateContext c, long start, long end, boolean isSingle) {
            return repository(c).queryDocumentBySequenceRange(c, start, end, isSingle);
        }

        @Override
        public List<DocumentChangeChain> queryChangeChainByDocumentSid(OperateContext c, long start, List<String> sids) {
            return repository(c).queryChangeChainByDocumentSid(c, start, sids);
        }

        @Override
        public void fillDocumentAttr(OperateContext c, List<FillDocumentAttr> list) {
            repository(c).fillDocumentAttr(c, list);
        }

        @Override
        public void operateDocumentList(OperateContext c, List<DocumentTransform.Create> create, List<DocumentTransform.Modify> modify,
                                        List<DocumentTransform.Delete> delete, long updateSequence) {
            repository(c).operateDocumentList(c, create, modify, delete, updateSequence);
        }
    }
}
