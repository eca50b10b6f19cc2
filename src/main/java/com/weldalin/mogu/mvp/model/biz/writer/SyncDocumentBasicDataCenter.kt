/*
 * Implements the sync library's basic document store on top of the local DocumentHolder database
 * and AppCache. Reads go to the documentDao, and writes first turn DocumentClient lists into
 * DocumentPo rows. The user's sync sequence lives in AppCache under a per-user key. setSequence
 * only stages a value, which runInTransaction writes to the cache after the task succeeds and
 * clears either way, so setSequence only takes effect when called from inside a transaction task.
 * Large id lookups are split into batches of 900.
 */
package com.weldalin.mogu.mvp.model.biz.writer

import com.weldalin.docsync.base.model.doo.TransactionTask
import com.weldalin.docsync.client.data.IDocumentBasicDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.mogu.data.po.app.DocumentPo
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.tool.util.Lists

class SyncDocumentBasicDataCenter : IDocumentBasicDataCenter {

    // setSequence() 设置的新 Sequence，事务成功后写入缓存
    private var mNewUserSequence: Long = -1

    override fun runInTransaction(userId: String, task: TransactionTask) {
        DocumentHolder.get().runInTransaction(Runnable {
            try {
                task.run()
                // The cache is written only when task.run() returned normally, and -1 means
                // nothing was staged. An exception skips the write and propagates out of the
                // Runnable.
                if (mNewUserSequence != -1L) {
                    AppCache.putLong("sequence_$userId", mNewUserSequence)
                }
            } finally {
                // The reset sits in finally so that a sequence staged by a failed task cannot be
                // persisted by the next transaction.
                if (mNewUserSequence != -1L) {
                    mNewUserSequence = -1
                }
            }
        })
    }

    override fun getSequence(userId: String): Long {
        // A user with no stored sequence reads as 0.
        return AppCache.getLong("sequence_$userId", 0L)
    }

    override fun setSequence(userId: String, newUserSequence: Long) {
        mNewUserSequence = newUserSequence
    }

    override fun queryDocumentInBuildProgress(userId: String, page: Int, size: Int): List<DocumentClient> {
        // Pages are 1-based and the second argument is the offset: with size 20, page 1 gives
        // offset 0 and page 3 gives offset 40.
        return DocumentHolder.get().documentDao().queryDocumentInBuildProgress(size, (page - 1) * size)
    }

    override fun queryDocumentByDocumentCid(userId: String, documentCidList: Collection<Long>): List<DocumentClient> {
        // Up to 900 ids go in one query. Larger inputs are split into chunks of at most 900,
        // queried one by one and concatenated in chunk order, so 2000 ids become queries of 900,
        // 900 and 200.
        return if (documentCidList.size <= 900) {
            DocumentHolder.get().documentDao().queryDocumentByDocumentCid(documentCidList)
        } else {
            // splitListByCapacity is given an ArrayList, so any other collection is copied first.
            // The fold accumulator is presized to the total id count.
            Lists.splitListByCapacity(if (documentCidList is ArrayList) documentCidList else ArrayList(documentCidList), 900)
                    .map {
                        DocumentHolder.get().documentDao().queryDocumentByDocumentCid(it)
                    }
                    .fold(ArrayList<DocumentClient>(documentCidList.size)) { r, t ->
                        r.addAll(t)
                        r
                    }
        }
    }

    override fun queryDocumentByDocumentSid(userId: String, documentSidList: Collection<String>): List<DocumentClient> {
        // Uses the same 900-id batching as the cid lookup, keyed by sid strings.
        return if (documentSidList.size <= 900) {
            DocumentHolder.get().documentDao().queryDocumentByDocumentSid(documentSidList)
        } else {
            Lists.splitListByCapacity(if (documentSidList is ArrayList) documentSidList else ArrayList(documentSidList), 900)
                    .map {
                        DocumentHolder.get().documentDao().queryDocumentByDocumentSid(it)
                    }
                    .fold(ArrayList<DocumentClient>(documentSidList.size)) { r, t ->
                        r.addAll(t)
                        r
                    }
        }
    }

    override fun queryDocumentConflicted(userId: String): List<DocumentClient> {
        return DocumentHolder.get().documentDao().queryDocumentConflicted()
    }

    override fun queryDocumentByWaitDownload(userId: String, size: Int): List<DocumentClient> {
        return DocumentHolder.get().documentDao().queryDocumentByWaitDownload(size)
    }

    override fun queryDocumentByWaitLazyDownload(userId: String, documentCidList: List<Long>, size: Int): List<DocumentClient> {
        // An empty cid list means no filter, and up to size rows waiting for lazy download are
        // returned. Otherwise only the listed cids are queried and size is not passed.
        return if (documentCidList.isEmpty()) {
            DocumentHolder.get().documentDao().queryDocumentClientByWaitLazyDownload(size)
        } else {
            DocumentHolder.get().documentDao().queryDocumentClientByWaitLazyDownload(documentCidList)
        }
    }

    override fun queryDocumentByWaitUpload(userId: String, size: Int): List<DocumentClient> {
        return DocumentHolder.get().documentDao().queryDocumentByWaitUpload(size)
    }


    override fun recreateDocumentByGreaterThanSequence(userId: String, sequence: Long) {
        DocumentHolder.get().documentDao().recreateDocumentByGreaterThanSequence(sequence)
    }

    override fun createDocument(userId: String, createDocumentList: List<DocumentClient>) {
        // Returned cids are paired with the input list by index, so the dao's result must follow
        // input order. Each client receives its new cid through fillCid.
        DocumentHolder.get().documentDao().createDocuments(DocumentPo.make(createDocumentList)).forEachIndexed { index, cid ->
            val data = createDocumentList[index]
            data.fillCid(cid)
        }
    }

    override fun modifyDocument(userId: String, modifyDocumentList: List<DocumentClient>) {
        DocumentHolder.get().documentDao().modifyDocuments(DocumentPo.make(modifyDocumentList))
    }

    override fun deleteDocument(userId: String, deleteDocumentList: List<DocumentClient>) {
        DocumentHolder.get().documentDao().deleteDocuments(DocumentPo.make(deleteDocumentList))
    }

    override fun traceDocument(userId: String, traceDocumentList: List<DocumentClient>) {
        // Builds an inline table with one SELECT row per traced document, joined by UNION, holding
        // cid, sid, sequence and localChange. Two documents give "SELECT 1 AS cid, ... UNION
        // SELECT 2 AS cid, ...". Single quotes in sid are doubled so the text literal stays
        // intact.
        val sqlBuild = StringBuilder()
        traceDocumentList.forEachIndexed { index, trace -> sqlBuild.append(
            "SELECT ${trace.cid} AS cid, '${trace.sid.toString().replace("'", "''")}' AS sid, ${trace.sequence} AS sequence, ${trace.localChange} AS localChange${if (index < traceDocumentList.size - 1) " UNION " else ""}"
        )}
        val traceSql = sqlBuild.toString()
        // 批量更新trace
        val sql = StringBuilder("UPDATE documents SET ").apply {
            // Each column is set from the inline row whose cid matches the document.
            append("sid = (SELECT sid FROM ($traceSql) WHERE cid = documents.cid), ")
            append("sequence = (SELECT sequence FROM ($traceSql) WHERE cid = documents.cid), ")
            append("localChange = (SELECT localChange FROM ($traceSql) WHERE cid = documents.cid) ")
            // EXISTS limits the update to documents present in the traced list, so all other rows
            // keep their values.
            append("WHERE EXISTS (SELECT cid FROM ($traceSql) WHERE cid = documents.cid) ")
        }.toString()
        // Runs as one statement straight on the writable database rather than through the dao.
        DocumentHolder.get().openHelper.writableDatabase.execSQL(sql)
    }

}
