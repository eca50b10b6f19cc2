/*
 * Creates volumes, chapters, outlines and setting categories, items and properties in two steps.
 * Each method first asks WriterSync's manager to create one document per input object of a fixed
 * numeric type under a list of parent ids. Inside the atom callback it then writes one row per
 * object into the matching local table, using a single multi-row INSERT keyed by the document cids
 * it received. Rows are paired with documents by position, so docs[index] must line up with the
 * input list. The SQL runs directly on DocumentHolder's writable database, and some methods hand
 * the cids back to the caller.
 */
package com.weldalin.mogu.mvp.model.db.manage.virtual

import com.weldalin.docsync.base.exception.DocSyncException
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.po.writer.OutlinePo
import com.weldalin.mogu.data.po.writer.SettingCategoryPo
import com.weldalin.mogu.data.po.writer.SettingItemPo
import com.weldalin.mogu.data.po.writer.SettingPropertyPo
import com.weldalin.mogu.data.po.writer.VolumePo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.VolumeDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.Manager
import com.weldalin.mogu.tool.util.SqlKit

/**
 * 云备份 业务实现
 */
object BackupManager: Manager() {
    /**
     * Fetches the volume DAO from the DocumentHolder singleton on every call instead of caching
     * it.
     */
    fun dao(): VolumeDao = DocumentHolder.get().volumeDao()
    /**
     * 卷
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createVolumes(volumes: List<VolumePo>): List<Long> {
        // Only the first volume's bookId is sent as the parent, so an empty list throws
        // IndexOutOfBoundsException here. Rows still store each volume's own bookId.
        val bookIds = ArrayList<Long>(1)
        bookIds.add(volumes[0].bookId)
        // Filled inside the callback, so the returned list holds only the cids that atom has added
        // by the time createDocuments returns.
        val volumeIds = ArrayList<Long>(volumes.size)
        // 12: document type of volumes
        WriterSync.manager().createDocuments(12, bookIds, volumes.size, object:OperateDocumentEntity {
            // Runs with the created documents and builds the whole INSERT in one string. For two
            // volumes it produces "INSERT INTO volumes VALUES (c1, b, 'n1', s1, 'i1', 0),(c2, b,
            // 'n2', s2, 'i2', 0);".
            override fun atom(docs: List<DocumentClient>) {
                docs.forEach { volumeIds.add(it.cid) }
                val sb = StringBuilder(80)
                sb.append("INSERT INTO volumes VALUES ")
                volumes.forEachIndexed { index, po ->
                    sb.append("(")
                    // Values are positional with no column list, so their order must match the
                    // table's column order exactly.
                    sb.append(docs[index].cid).append(", ")
                    sb.append(po.bookId).append(", ")
                    // Text fields pass through SqlKit.escape before being wrapped in single
                    // quotes, because they are spliced into the SQL text.
                    sb.append("'").append(SqlKit.escape(po.name)).append("', ")
                    sb.append(po.sort).append(", ")
                    sb.append("'").append(SqlKit.escape(po.intro)).append("', ")
                    sb.append(0)
                    sb.append(")")
                    // A comma goes between tuples and a semicolon after the last one, so the list
                    // yields exactly size-1 separators.
                    if (index < volumes.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                // A single execSQL call inserts all rows in one statement.
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
        return volumeIds
    }

    /**
     * 创建-批量章节
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createChapters(chapters: List<ChapterPo>) {
        // Unlike volumes, one parent cid is sent per chapter (its volumeId), so chapters may
        // belong to different volumes.
        val parentCids = ArrayList<Long>(chapters.size)
        chapters.forEach { parentCids.add(it.volumeId) }
        WriterSync.manager().createDocuments(13, parentCids, chapters.size, object:OperateDocumentEntity {
            override fun atom(docs: List<DocumentClient>) {
                val sb = StringBuilder(80)
                sb.append("INSERT INTO chapters VALUES ")
                chapters.forEachIndexed { index, po ->
                    // write the generated id back into the chapter
                    po.id = docs[index].cid
                    sb.append("(")
                    sb.append(po.id).append(", ")
                    sb.append(po.bookId).append(", ")
                    sb.append(po.volumeId).append(", ")
                    sb.append("'").append(SqlKit.escape(po.title)).append("', ")
                    sb.append(po.sort).append(", ")
                    sb.append("'").append(SqlKit.escape(po.content)).append("', ")
                    sb.append(po.wordCount).append(", ")
                    sb.append(0).append(", ")
                    // Two separate clock reads fill the two time columns, so their values can
                    // differ by a millisecond or more.
                    sb.append(System.currentTimeMillis()).append(", ")
                    sb.append(System.currentTimeMillis())
                    sb.append(")")
                    if (index < chapters.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
    }

    /**
     * 大纲
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createOutlines(outlines: List<OutlinePo>) {
        // Every outline is created under the first outline's bookId, and an empty list throws
        // here.
        val bookIds = ArrayList<Long>(1)
        bookIds.add(outlines[0].bookId)
        WriterSync.manager().createDocuments(14, bookIds, outlines.size, object:OperateDocumentEntity {
            override fun atom(docs: List<DocumentClient>) {
                val sb = StringBuilder(80)
                sb.append("INSERT INTO outlines VALUES ")
                outlines.forEachIndexed { index, po ->
                    sb.append("(")
                    // Each outline row takes the cid of the document at the same index.
                    sb.append(docs[index].cid).append(", ")
                    sb.append(po.bookId).append(", ")
                    sb.append("'").append(SqlKit.escape(po.title)).append("', ")
                    sb.append(po.sort).append(", ")
                    sb.append("'").append(SqlKit.escape(po.content)).append("', ")
                    sb.append(po.wordCount).append(", ")
                    sb.append(0).append(", ")
                    // Two independent clock reads, as in chapters, so the two columns need not be
                    // equal.
                    sb.append(System.currentTimeMillis()).append(", ")
                    sb.append(System.currentTimeMillis())
                    sb.append(")")
                    if (index < outlines.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
    }

    /**
     * 设定: 类别
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createSettingCategories(categories: List<SettingCategoryPo>): List<Long> {
        // Categories, like volumes, take their single parent from the first element, and an empty
        // list throws here.
        val bookIds = ArrayList<Long>(1)
        bookIds.add(categories[0].bookId)
        // Collected inside atom and returned so that callers can attach setting items to the new
        // categories.
        val categoryIds = ArrayList<Long>(categories.size)
        WriterSync.manager().createDocuments(15, bookIds, categories.size, object:OperateDocumentEntity {
            override fun atom(docs: List<DocumentClient>) {
                docs.forEach { categoryIds.add(it.cid) }
                val sb = StringBuilder(80)
                sb.append("INSERT INTO setting_categories VALUES ")
                categories.forEachIndexed { index, po ->
                    sb.append("(")
                    // Only four values are written per category: cid, bookId, escaped name and
                    // sort.
                    sb.append(docs[index].cid).append(", ")
                    sb.append(po.bookId).append(", ")
                    sb.append("'").append(SqlKit.escape(po.name)).append("', ")
                    sb.append(po.sort)
                    sb.append(")")
                    if (index < categories.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
        return categoryIds
    }

    /**
     * 设定: 项
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createSettingItems(items: List<SettingItemPo>): List<Long> {
        // One parent per item is sent, taken from its categoryId, so items may span several
        // categories.
        val categories = ArrayList<Long>(items.size)
        items.forEach { categories.add(it.categoryId) }
        // Returned cids can serve as itemId parents for createSettingProperties.
        val settingIds = ArrayList<Long>(items.size)
        WriterSync.manager().createDocuments(16, categories, items.size, object:OperateDocumentEntity {
            override fun atom(docs: List<DocumentClient>) {
                docs.forEach { settingIds.add(it.cid) }
                val sb = StringBuilder(80)
                sb.append("INSERT INTO setting_items VALUES ")
                items.forEachIndexed { index, po ->
                    sb.append("(")
                    sb.append(docs[index].cid).append(", ")
                    sb.append(po.bookId).append(", ")
                    // The stored categoryId is the one on the input object, the same value sent as
                    // the parent above.
                    sb.append(po.categoryId).append(", ")
                    sb.append("'").append(SqlKit.escape(po.name)).append("', ")
                    sb.append(po.sort).append(", ")
                    sb.append("'").append(SqlKit.escape(po.intro)).append("' ")
                    sb.append(")")
                    if (index < items.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
        return settingIds
    }

    /**
     * 设定: 属性
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun createSettingProperties(properties: List<SettingPropertyPo>) {
        // Each property's itemId is used as its document parent, one entry per property.
        val settings = ArrayList<Long>(properties.size)
        properties.forEach { settings.add(it.itemId) }
        WriterSync.manager().createDocuments(17, settings, properties.size, object:OperateDocumentEntity {
            override fun atom(docs: List<DocumentClient>) {
                val sb = StringBuilder(80)
                sb.append("INSERT INTO setting_properties VALUES ")
                properties.forEachIndexed { index, po ->
                    sb.append("(")
                    // The property row's id is the cid at the same index. No ids are returned or
                    // written back, so callers cannot learn them from this method.
                    sb.append(docs[index].cid).append(", ")
                    sb.append(po.bookId).append(", ")
                    sb.append(po.itemId).append(", ")
                    sb.append("'").append(SqlKit.escape(po.name)).append("', ")
                    sb.append(po.sort).append(", ")
                    sb.append("'").append(SqlKit.escape(po.content)).append("' ")
                    sb.append(")")
                    if (index < properties.size-1) {
                        sb.append(",")
                    } else {
                        sb.append(";")
                    }
                }
                // The INSERT runs inside atom, so the local rows are written only once the
                // documents have been created.
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sb.toString())
            }
        })
    }
}
