package com.weldalin.docsync.server.data;

import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;

import java.util.List;

/**
 * <p><b>Desc：</b><br>
 * document basic data center
 */
public interface IDocumentBasicDataCenter {

    /** get document sequence */
    long getSequence(String userId) throws Exception;

    /** query document for greater than sequence */
    List<Document> queryDocumentByGreaterThanSequence(String userId, long client, long size, boolean detailed, int limit) throws Exception;

    /** query document for range sequence */
    List<Document> queryDocumentBySequenceRange(String userId, long greaterThanSequence, long lessThanEqualSequence, boolean detailed) throws Exception;

    /**
     * query document change chain for document
     * @param userId user id
     * @param greaterThanSequence for document modify delete need use
     * @param documentSidList document change uuid list
     */
    List<DocumentChangeChain> queryChangeChainByDocumentSid(String userId, long greaterThanSequence, List<String> documentSidList) throws Exception;

    /**
     * query document for document uuid list
     * @param userId user id
     * @param documentSidList document change uuid list
     */
    List<Document> queryDocumentByDocumentSid(String userId, List<String> documentSidList) throws Exception;

    /** document operate
     * @param userId user id
     * @param forCreate create document
     * @param forModify modify document
     * @param forDelete delete document
     * */
    void operateDocumentList(String userId, List<DocumentTransform.Create> forCreate, List<DocumentTransform.Modify> forModify, List<DocumentTransform.Delete> forDelete) throws Exception;

    /**
     * sync transaction
     * @param userId user id
     * @param task task
     */
    void runInTransaction(String userId, TransactionTask task) throws Exception;

    /** set sequence for update not is increase */
    void setSequence(String userId, long sequence) throws Exception;
}
