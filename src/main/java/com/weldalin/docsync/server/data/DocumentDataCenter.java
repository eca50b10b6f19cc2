/*
 * Joins a basic-data center and an entity-data center into a single document repository, which
 * bindServer installs on a server. Each repository method takes the user id from the operate
 * context and delegates to one of the two centers. Sequence and query calls go to the basic
 * center, and attribute filling goes to the entity center. Document writes go to both centers and
 * are grouped inside one transaction opened by the basic center.
 */
package com.weldalin.docsync.server.data;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.server.DocSyncServer;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;
import com.weldalin.docsync.server.repository.IDocumentRepository;

import java.util.List;

/**
 * <p><b>Desc：</b><br>
 * document data center, server data integration
 */
public class DocumentDataCenter {
    private IDocumentBasicDataCenter mDocumentBasicDataCenter;
    private IDocumentEntityDataCenter mDocumentEntityDataCenter;
    private DocumentRepositoryHolder mRepositoryHolder;

    public DocumentDataCenter(IDocumentBasicDataCenter documentBasicDataCenter,
                              IDocumentEntityDataCenter documentEntityDataCenter) {
        mDocumentBasicDataCenter = documentBasicDataCenter;
        mDocumentEntityDataCenter = documentEntityDataCenter;
        // One holder per data center; each bindServer call installs this same instance.
        mRepositoryHolder = new DocumentRepositoryHolder();
    }

    /** binding to server */
    public void bindServer(DocSyncServer server) {
        server.setDocumentRepository(mRepositoryHolder);
    }

    /** document repository */
    private class DocumentRepositoryHolder implements IDocumentRepository {

        @Override
        public long getSequence(OperateContext operate) throws Exception {
            return mDocumentBasicDataCenter.getSequence(operate.getUserId());
        }

        @Override
        public List<Document> queryDocumentByGreaterThanSequence(OperateContext operate, long sequence, long change, boolean isDesc, int size) throws Exception {
            return mDocumentBasicDataCenter.queryDocumentByGreaterThanSequence(operate.getUserId(), sequence, change, isDesc, size);
        }

        @Override
        public List<Document> queryDocumentBySequenceRange(OperateContext operate, long lessThanSequence, long lessThanEqualsSequence, boolean isDesc) throws Exception {
            return mDocumentBasicDataCenter.queryDocumentBySequenceRange(operate.getUserId(), lessThanSequence, lessThanEqualsSequence, isDesc);
        }

        @Override
        public List<DocumentChangeChain> queryChangeChainByDocumentSid(OperateContext operate, long lessThanEqualSequence, List<String> forModifyDocument) throws Exception {
            return mDocumentBasicDataCenter.queryChangeChainByDocumentSid(operate.getUserId(), lessThanEqualSequence, forModifyDocument);
        }

        @Override
        public List<Document> queryDocumentByDocumentSid(OperateContext operate, List<String> sidList) throws Exception {
            return mDocumentBasicDataCenter.queryDocumentByDocumentSid(operate.getUserId(), sidList);
        }

        @Override
        public void fillDocumentAttr(OperateContext operate, List<FillDocumentAttr> fillDocumentAttrs) throws Exception {
            mDocumentEntityDataCenter.fillDocumentAttr(operate.getUserId(), fillDocumentAttrs);
        }

        @Override
        public void operateDocumentList(final OperateContext operate, final List<DocumentTransform.Create> forCrateDocument, final List<DocumentTransform.Modify> forModifyDocument, final List<DocumentTransform.Delete> forDeleteDocument, final long sequence) throws Exception {
            // Captured as a final local so the transaction lambda can use it.
            final String userId = operate.getUserId();
            // The basic writes, the new sequence and the entity writes all run inside one
            // runInTransaction call, so the implementation can commit or roll them back together.
            mDocumentBasicDataCenter.runInTransaction(userId, () -> {
                mDocumentBasicDataCenter.operateDocumentList(userId, forCrateDocument, forModifyDocument, forDeleteDocument);
                mDocumentBasicDataCenter.setSequence(userId, sequence);
                mDocumentEntityDataCenter.operateDocumentList(userId, forCrateDocument, forModifyDocument, forDeleteDocument);
            });

        }
    }
}
