/*
 * Runs a SafeDocSyncServer and several DocSyncClient devices in one JVM, once per transport, and
 * checks that documents converge. Every client request goes through its client adapter to the
 * server adapter's document operation. The server's SyncDataListener copies each upload's
 * parameters and results into lists that the tests inspect. All devices in a test share one
 * MemoryServerRepository, while each Device keeps its own client repository. The tests cover
 * create, modify and delete, field conflicts, diff-patched text against a wrong base, a stale
 * sequence, and a concurrent request that the server refuses.
 */
package com.weldalin.docsync;

import com.google.gson.Gson;
import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.AttrMarkCreator;
import com.weldalin.docsync.base.DocSync;
import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.convert.IResultConvert;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.ResultStatus;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;
import com.weldalin.docsync.client.DocSyncClient;
import com.weldalin.docsync.client.DocSyncClientAdapter;
import com.weldalin.docsync.client.DocumentManager;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.server.DocSyncServerAdapter;
import com.weldalin.docsync.server.SafeDocSyncServer;
import com.weldalin.docsync.server.listener.SyncDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A docsync server and its clients in one JVM, joined through the JSON adapters and again through
 * the ProtoBuf adapters; documents are a folder (level 1) and notes under it (level 2) whose
 * content is lazily downloaded and diff-synced.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(Parameterized.class)
public class DocSyncClientServerTest {
    // Type ids passed to registerDocumentType and createDocument. Folders are registered at level
    // 1 and notes at level 2.
    private static final int FOLDER = 1;
    private static final int NOTE = 2;
    private static final Gson GSON = new Gson();

    @Parameterized.Parameters(name = "{0}")
    public static List<Object[]> transports() {
        // Each test runs twice, named by its transport. setUp and Device pick matching adapters
        // and result converters from that name.
        return Arrays.asList(new Object[][]{{"json"}, {"protobuf"}});
    }

    @Parameterized.Parameter
    public String transport;

    private MemoryServerRepository serverRepo;
    private DocSyncServerAdapter serverAdapter;
    private IResultConvert resultConvert;
    private final List<UploadParam> uploadParams = new ArrayList<>();
    private final List<UploadResult> uploadResults = new ArrayList<>();

    // Server and client register the same types with one difference. A note's folderId is a server
    // document id on the server and a client document id on the client, so the sync has to map
    // sids to cids. This is checked where the server value equals the folder's sid and b's value
    // equals b's own folder cid.
    private static void register(DocSync sync, boolean server) {
        sync.registerDocumentType(FOLDER, 1, AttrMarkCreator.newCreator().addStringAttr("name", 1, 20).create());
        AttrMarkCreator note = AttrMarkCreator.newCreator();
        if (server) {
            note.addServerDocumentIdAttr("folderId", true);
        } else {
            note.addClientDocumentIdAttr("folderId", true);
        }
        sync.registerDocumentType(NOTE, 2, note.addStringAttr("title", 0, 50, false, true)
                .addStringAttr("content", 0, 20000, true, true, true)
                .addIntegerAttr("sort", 0)
                .create());
    }

    @Before
    public void setUp() {
        SafeDocSyncServer server = new SafeDocSyncServer();
        register(server, true);
        serverRepo = new MemoryServerRepository();
        server.setDocumentRepository(serverRepo);
        boolean json = transport.equals("json");
        // The server adapter and the result converter must use the same transport as the client
        // adapters built in Device, because each side decodes the other's payloads.
        serverAdapter = json ? new JsonDocSyncServerAdapter(GSON) : new ProtoBufDocSyncServerAdapter();
        resultConvert = json ? new JsonResultConvert(GSON) : new ProtoBufResultConvert();
        server.setAdapter(serverAdapter);
        // Only uploads are recorded, since checkout and download results are not inspected by any
        // test.
        server.setSyncDataListener(new SyncDataListener() {
            @Override
            public void checkout(OperateContext c, CheckoutParam p, CheckoutResult r) {
            }

            @Override
            public void download(OperateContext c, DownloadParam p, DownloadResult r) {
            }

            @Override
            public void upload(OperateContext c, UploadParam p, UploadResult r) {
                // These lists belong to the test instance and collect every upload across all
                // devices. Tests clear them before the step they check.
                uploadParams.add(p);
                uploadResults.add(r);
            }
        });
    }

    /** One device of user u1. */
    private class Device {
        /**
         * Each device has a separate client repository, while all of them talk to the one server
         * built in setUp.
         */
        final MemoryClientRepository repo = new MemoryClientRepository();
        final DocSyncClient client = new DocSyncClient();
        final DocumentManager manager = client.getDocumentManager();

        Device(String deviceId, IDocumentOperate operate) {
            register(client, false);
            client.setDocumentRepository(repo);
            DocSyncClientAdapter adapter = transport.equals("json")
                    ? new JsonDocSyncClientAdapter(GSON, operate) : new ProtoBufDocSyncClientAdapter(operate);
            client.setAdapter(adapter);
            // A short retry delay keeps the retry in the concurrent-operation test from slowing
            // the run.
            client.setMultiOperateRetryDelay(10);
            client.setUser("u1", deviceId);
            client.startup(false);
        }

        Device(String deviceId) {
            // Without a custom operation, the device talks to the server directly.
            this(deviceId, serverAdapter.getDocumentOperate());
        }

        long createFolder(String name) throws Exception {
            long[] cid = new long[1];
            // The callback receives the new document and fills its entity under the assigned cid.
            // The cid leaves the lambda through an array, because a lambda cannot assign a local
            // variable.
            manager.createDocument(FOLDER, doc -> {
                cid[0] = doc.cid;
                repo.entity(doc.cid).put("name", name);
            });
            return cid[0];
        }

        long createNote(long folder, String title, String content) throws Exception {
            long[] cid = new long[1];
            // The note is created under the folder's cid. folderId is stored as that client cid
            // too, matching the client-side registration.
            manager.createDocument(NOTE, folder, doc -> {
                cid[0] = doc.cid;
                Map<String, Object> e = repo.entity(doc.cid);
                e.put("folderId", folder);
                e.put("title", title);
                e.put("content", content);
                e.put("sort", 100);
            });
            return cid[0];
        }

        void modify(long cid, String key, Object value) throws Exception {
            AttrMark mark = null;
            // Finds the mark whose key matches, so only that attribute is reported as modified. An
            // unknown key leaves mark null.
            for (AttrMark m : client.getAllDocumentAttrMarks(repo.doc(cid).type)) {
                if (m.getKey().equals(key)) mark = m;
            }
            manager.modifyDocument(cid, Collections.singletonList(mark), doc -> repo.entity(cid).put(key, value));
        }

        void sync() {
            // Every sync in these tests must finish without a stored exception.
            manager.sync();
            assertNull(client.getLastSyncException());
        }

        /**
         * Finds a device's copy of a server document by scanning for its sid. Returns null when
         * the device has no such document, as after a delete.
         */
        DocumentClient bySid(String sid) {
            for (DocumentClient d : repo.docs.values()) {
                if (sid.equals(d.sid)) return d;
            }
            return null;
        }

        Object value(long cid, String key) {
            return repo.entity(cid).get(key);
        }
    }

    private Object serverValue(String sid, String key) {
        return serverRepo.values.get(sid).get(key);
    }

    // True if any recorded upload result holds a document with the given status. Statuses can be
    // null, so they are checked first.
    private boolean uploadHadStatus(int status) {
        for (UploadResult r : uploadResults) {
            for (DocumentBasic b : r.data) {
                if (b.status != null && b.status == status) return true;
            }
        }
        return false;
    }

    @Test
    public void createModifyDeleteOnOneClientConvergeOnTheOther() throws Exception {
        Device a = new Device("a");
        long folder = a.createFolder("Drafts");
        long note = a.createNote(folder, "Title", "hello world");
        a.sync();
        // After the sync both documents carry server ids, and the note has no pending local
        // change.
        String folderSid = a.repo.doc(folder).sid;
        String noteSid = a.repo.doc(note).sid;
        assertNotNull(noteSid);
        assertEquals(0, a.repo.doc(note).localChange);
        assertEquals(folderSid, serverValue(noteSid, "folderId"));

        Device b = new Device("b");
        // A fresh device's first sync brings down the folder and the note. The note's entity
        // arrives already synced, and its folderId is mapped to b's own folder cid.
        b.sync();
        DocumentClient bNote = b.bySid(noteSid);
        assertTrue(bNote.isEntitySynced());
        assertEquals("Title", b.value(bNote.cid, "title"));
        assertEquals("hello world", b.value(bNote.cid, "content"));
        assertEquals(100, b.value(bNote.cid, "sort"));
        assertEquals(b.bySid(folderSid).cid, b.value(bNote.cid, "folderId"));

        a.modify(note, "title", "Title 2");
        a.sync();
        b.sync();
        assertEquals("Title 2", b.value(bNote.cid, "title"));

        // The callback removes the entity. After syncing, the note is gone on both devices along
        // with b's entity, while the folder stays.
        a.manager.deleteDocument(note, doc -> a.repo.entities.remove(doc.cid));
        a.sync();
        assertNull(a.repo.doc(note));
        b.sync();
        assertNull(b.bySid(noteSid));
        assertNull(b.repo.entities.get(bNote.cid));
        assertNotNull(b.bySid(folderSid));
    }

    @Test
    public void fieldChangedOnBothSidesBecomesConflictAndResolves() throws Exception {
        Device a = new Device("a");
        long note = a.createNote(a.createFolder("Drafts"), "Title", "hello world");
        a.sync();
        Device b = new Device("b");
        b.sync();
        long bNote = b.bySid(a.repo.doc(note).sid).cid;

        // a's change reaches the server first, so b's later change to the same field collides with
        // it.
        a.modify(note, "title", "From A");
        a.sync();
        b.modify(bNote, "title", "From B");
        b.sync();
        // b keeps its own value locally and holds the server's value as conflict data.
        // findConflict lists this one document.
        assertTrue(b.manager.hasConflict(bNote));
        assertEquals("From A", b.manager.getConflictData(bNote).get("title"));
        assertEquals("From B", b.value(bNote, "title"));
        assertEquals(1, b.manager.findConflict().size());

        // Called with false, and the asserts below show that b's value is kept, uploaded and then
        // received by a.
        b.manager.resolveConflict(bNote, false, doc -> { });
        b.sync();
        a.sync();
        assertFalse(b.manager.hasConflict(bNote));
        assertEquals("From B", a.value(note, "title"));
    }

    @Test
    public void textAttributeTravelsAsDiffPatchAndWrongMd5GivesFullUpload() throws Exception {
        Device a = new Device("a");
        long note = a.createNote(a.createFolder("Drafts"), "Title", "hello world");
        a.sync();
        String sid = a.repo.doc(note).sid;

        // Cleared so that index 0 is the upload made by the next sync.
        uploadParams.clear();
        a.modify(note, "content", "hello brave world");
        a.sync();
        assertEquals("hello brave world", serverValue(sid, "content"));
        // The first attribute of the first uploaded document carries an md5 and a value other than
        // the full new text. That means the content was sent as a patch.
        DocumentEntityAttr sent = uploadParams.get(0).data[0].attrs[0];
        assertNotNull(sent.md5);
        assertFalse(sent.value.equals("hello brave world"));

        // Replacing the stored base text means the next patch is built from text the server does
        // not hold.
        a.repo.doc(note).diffPatchData = "a base the server never had";
        a.modify(note, "content", "hello brave new world");
        a.sync();
        // The server answers the patch with DIFF_PATCH_NO_MATCH. Even so, the full new text ends
        // up on the server and no local change remains.
        assertTrue(uploadHadStatus(ResultStatus.DIFF_PATCH_NO_MATCH));
        assertEquals("hello brave new world", serverValue(sid, "content"));
        assertEquals(0, a.repo.doc(note).localChange);

        Device b = new Device("b");
        b.sync();
        assertEquals("hello brave new world", b.value(b.bySid(sid).cid, "content"));
    }

    @Test
    public void staleSequenceGivesSequenceInvalidThenFullSync() throws Exception {
        Device a = new Device("a");
        long note = a.createNote(a.createFolder("Drafts"), "Title", "hello world");
        a.sync();
        Device b = new Device("b");
        b.sync();
        String sid = a.repo.doc(note).sid;
        long bNote = b.bySid(sid).cid;

        // a moves the server's sequence forward, and b has not synced since then.
        a.modify(note, "title", "Title from A");
        a.sync();
        uploadResults.clear();
        b.modify(bNote, "content", "content from B");
        // syncWithUpload stores no exception even though its first upload result is
        // CLIENT_SEQUENCE_INVALID.
        b.manager.syncWithUpload();
        assertNull(b.client.getLastSyncException());

        assertEquals(ErrorCode.CLIENT_SEQUENCE_INVALID, uploadResults.get(0).error);
        // After the refusal the client still ends up with a's title, its own content on the
        // server, and the server's sequence.
        assertEquals("Title from A", b.value(bNote, "title"));
        assertEquals("content from B", serverValue(sid, "content"));
        assertEquals(serverRepo.sequence, b.repo.sequence);
    }

    @Test
    public void concurrentOperationGivesMultiOperateAndTheClientRetries() throws Exception {
        // Wraps the real server operation so that b's first checkout starts a second checkout from
        // inside the server's sequence read.
        IDocumentOperate server = serverAdapter.getDocumentOperate();
        Object[] concurrent = new Object[1];
        int[] checkouts = new int[1];
        IDocumentOperate operate = new IDocumentOperate() {
            @Override
            public Object checkout(Object doc) throws Exception {
                // Only the first call through operate is intercepted, and later checkouts go
                // straight to the server.
                if (checkouts[0]++ == 0) {
                    // While this request holds the user, a second one arrives and is refused.
                    serverRepo.onGetSequence = () -> {
                        try {
                            concurrent[0] = server.checkout(doc);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    };
                    server.checkout(doc);
                    // Handing the refused nested reply back makes the client see the multi-operate
                    // error and retry.
                    return concurrent[0];
                }
                return server.checkout(doc);
            }

            @Override
            public Object upload(Object doc) throws Exception {
                return server.upload(doc);
            }

            @Override
            public Object download(Object doc) throws Exception {
                return server.download(doc);
            }
        };
        Device a = new Device("a");
        a.createNote(a.createFolder("Drafts"), "Title", "hello world");
        a.sync();
        Device b = new Device("b", operate);
        b.sync();

        // The nested reply, decoded with the transport's converter, carries SERVER_MULTI_OPERATE.
        assertEquals(ErrorCode.SERVER_MULTI_OPERATE, ((CheckoutResult) resultConvert.checkoutRead(concurrent[0])).error);
        // The count covers only calls made through operate. The nested checkout goes to the server
        // directly and is not counted.
        assertEquals(3, checkouts[0]);
        // Despite the refusal, b ends up holding both the folder and the note.
        assertEquals(2, b.repo.docs.size());
    }
}
