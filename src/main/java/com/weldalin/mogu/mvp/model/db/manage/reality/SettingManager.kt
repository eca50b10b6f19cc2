/*
 * Manages a book's setting data, a three-level tree of categories, items under categories and
 * properties under items, on top of SettingDao. Reads go straight to the dao, and
 * getSettingContents assembles the tree into linked view nodes. User edits go through
 * WriterSync.manager(), which is given the affected document ids or attribute marks together with
 * an atom callback that performs the local database write. New rows get a sort 100 above the
 * current maximum in their scope, and bulk reorders rewrite sort values with one generated UPDATE
 * statement. The DocEntity methods write lists of rows through the dao in batches and do not go
 * through WriterSync.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import androidx.annotation.WorkerThread
import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.data.po.writer.SettingCategoryPo
import com.weldalin.mogu.data.po.writer.SettingItemPo
import com.weldalin.mogu.data.po.writer.SettingPropertyPo
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.SettingDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.tool.util.Lists

/**
 * Declares no fields of its own; every method reaches the database through dao() or
 * DocumentHolder's writable database.
 */
object SettingManager : Manager() {

    /**
     * Looks the dao up from DocumentHolder on every call instead of keeping it in a field.
     */
    fun dao(): SettingDao = DocumentHolder.get().settingDao()

    /**
     * Builds the category list for a book, with each category node holding its items as children;
     * includeProperty decides whether each item's text also lists its properties. Items and
     * properties are each loaded once and grouped in maps, so the method runs at most three
     * queries however many categories there are.
     */
    fun getSettingContents(bookId: Long, includeProperty: Boolean): List<SettingContents> {
        // 获取设定条目
        val itemList: List<SettingItemPo> = dao().listItemByBookId(bookId)
        val itemCount = itemList.size
        // Groups items by categoryId, keeping the order the dao returned within each group. An
        // item whose categoryId matches none of the categories loaded below is never attached to a
        // node.
        val itemGroupMap = HashMap<Long, ArrayList<SettingItemPo>>(itemCount)
        for (settingItem in itemList) {
            itemGroupMap.getOrPut(settingItem.categoryId) {
                ArrayList()
            }.add(settingItem)
        }

        // Stays null when properties are not wanted, which makes the append step below skip
        // entirely.
        val propertyGroupMap: HashMap<Long, ArrayList<SettingPropertyPo>>?
        if (includeProperty) {
            // 获取属性
            val propertyList: List<SettingPropertyPo> =
                dao().listPropertyByBookId(bookId)
            val propertyCount = propertyList.size
            propertyGroupMap = HashMap(propertyCount)
            for (settingProperty in propertyList) {
                // Groups properties by their owning itemId, keeping dao order within each item.
                propertyGroupMap.getOrPut(settingProperty.itemId) {
                    ArrayList()
                }.add(settingProperty)
            }
        } else {
            propertyGroupMap = null
        }

        // 构建结果集
        val contentsList: List<SettingCategoryPo> =
            dao().listCategoryByBookId(bookId)
        val contentsCount = contentsList.size
        val result = ArrayList<SettingContents>(contentsCount)
        // Holds the node built in the previous iteration so each category can link back to the one
        // before it; the first node gets null.
        var previous: SettingContentsCategoryVo? = null
        for (settingCategory in contentsList) {
            val node = SettingContentsCategoryVo(
                settingCategory.id,
                settingCategory.bookId,
                settingCategory.name,
                settingCategory.sort
            )
            // A category with no items gets null here and then an empty child list below, never a
            // null one.
            val items: List<SettingItemPo>? = itemGroupMap[settingCategory.id]
            // 遍历分类下所有设定条目
            val children: ArrayList<SettingContentsItemVo>
            if (items != null) {
                children = ArrayList(items.size)
                for (settingItem in items) {
                    // Item text starts with the intro, then each property adds a blank line and
                    // "name：content". For intro "tall" and one property color with content red the
                    // result is "基本描述：tall\n\ncolor：red"; with includeProperty false it is only
                    // the first part.
                    var content = "基本描述：${settingItem.intro}"
                    // 将属性追加到内容中
                    if (propertyGroupMap != null) {
                        val properties: List<SettingPropertyPo>? =
                            propertyGroupMap[settingItem.id]
                        if (properties != null) {
                            for (settingProperty in properties) {
                                content += "\n\n${settingProperty.name}：${settingProperty.content}"
                            }
                        }
                    }
                    val child = SettingContentsItemVo(
                        settingItem.id,
                        settingItem.bookId,
                        settingItem.name,
                        settingItem.sort,
                        settingItem.categoryId,
                        content
                    )
                    // Each child points back to its category node.
                    child.parent = node
                    children.add(child)
                }
            } else {
                children = ArrayList(0)
            }
            // Every node starts collapsed.
            node.isExpand = false
            node.previous = previous
            node.child = children
            result.add(node)
            previous = node
        }
        // Nodes keep the order listCategoryByBookId returned; a book with no categories gives an
        // empty list.
        return result
    }

    fun getCategorySort(bookId: Long): List<SettingSortVo> {
        return dao().listCategorySortByBookId(bookId)
    }

    fun getPropertySort(itemId: Long): List<SettingSortVo> {
        return dao().listPropertySortByItemId(itemId)
    }

    fun getSettingItem(itemId: Long): SettingItemPo {
        return dao().getItemByItemId(itemId)
    }

    fun getSettingProperties(itemId: Long): List<SettingPropertyPo> {
        return dao().listSettingPropertyByItemId(itemId)
    }

    /**
     * 创建分类
     */
    @WorkerThread
    fun createCategory(bookId: Long, name: String): Long {
        // Places the new category after the existing ones: if the highest sort in the book is 300,
        // the new one gets 400. The step of 100 matches the other create methods and
        // releaseCategory.
        val sort = dao().getCategoryMaxSortByBookId(bookId) + 100
        return createCategory(bookId, name, sort)
    }

    /**
     * Creates the category through WriterSync with the book id as the second argument; the row is
     * filled and inserted inside atom, taking the client's cid as its id. po.id is read after
     * createDocument returns, so the returned id is the cid only if atom has already run by then.
     */
    @WorkerThread
    fun createCategory(bookId: Long, name: String, sort: Int): Long {
        val po = SettingCategoryPo()
        WriterSync.manager()
            .createDocument(15, bookId, object :
                OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    po.id = client.cid
                    po.bookId = bookId
                    po.name = name
                    po.sort = sort
                    dao().create(po)
                }
            })
        return po.id
    }

    /**
     * 创建条目
     */
    @WorkerThread
    fun createItem(categoryId: Long, name: String, intro: String): Long {
        // The category is loaded only to get its bookId, so callers pass just the category id.
        val category = getCategory(categoryId)
        // Sort is 100 above the highest item sort within this category, which places the new item
        // last in it.
        val sort = dao().getItemMaxSortByCategoryId(categoryId) + 100
        return createItem(category.bookId, categoryId, name, sort, intro)
    }

    /**
     * Same flow as the category create, with the category id as the second argument to
     * createDocument and the cid becoming the item id.
     */
    @WorkerThread
    fun createItem(bookId: Long, categoryId: Long, name: String, sort: Int, intro: String): Long {
        val po = SettingItemPo()
        WriterSync.manager()
            .createDocument(16, categoryId, object :
                OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    po.id = client.cid
                    po.bookId = bookId
                    po.categoryId = categoryId
                    po.name = name
                    po.sort = sort
                    po.intro = intro
                    dao().create(po)
                }
            })
        return po.id
    }

    /**
     * 创建属性
     */
    @WorkerThread
    fun createProperty(categoryId: Long, itemId: Long, name: String, content: String): Long {
        // The category is used only for its bookId; nothing here checks that itemId belongs to it.
        val category = getCategory(categoryId)
        // Sort is counted among this item's properties, not across the category.
        val sort = dao().getPropertyMaxSortByItemId(itemId) + 100
        return createProperty(category.bookId, itemId, name, sort, content)
    }

    /**
     * Same flow as the item create, passing itemId as the second argument to createDocument.
     */
    @WorkerThread
    fun createProperty(bookId: Long, itemId: Long, name: String, sort: Int, content: String): Long {
        val po = SettingPropertyPo()
        WriterSync.manager()
            .createDocument(17, itemId, object :
                OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    po.id = client.cid
                    po.bookId = bookId
                    po.itemId = itemId
                    po.name = name
                    po.sort = sort
                    po.content = content
                    dao().create(po)
                }
            })
        return po.id
    }

    fun getCategory(categoryId: Long): SettingCategoryPo {
        return dao().getCategoryByCategoryId(categoryId);
    }

    /**
     * 释放分类，即删除该分类，然后把其中的条目移动到目标分类下
     */
    @WorkerThread
    fun releaseCategory(releaseCategoryId: Long, targetCategoryId: Long) {
        // 移动子条目
        var itemSort = dao().getItemMaxSortByCategoryId(targetCategoryId)
        // Moved items go after the target's existing items, in the order the dao lists them: if
        // the target's highest sort is 200 and three items move, they get 300, 400 and 500.
        val itemIdList: List<Long> = dao().listItemIdByCategoryId(releaseCategoryId)
        val itemSortList = ArrayList<Int>(itemIdList.size)
        val itemCategoryIdList = ArrayList<Long>(itemIdList.size)
        // Every moved item gets the same target category id, and the three lists stay
        // index-aligned as modifyItemSort needs.
        for (i in itemIdList.indices) {
            itemSort += 100
            itemSortList.add(itemSort)
            itemCategoryIdList.add(targetCategoryId)
        }

        // Items are re-pointed to the target before the category is deleted, so the delete below
        // only has to remove the category row itself.
        modifyItemSort(itemIdList, itemSortList, itemCategoryIdList)

        // 删除分类
        WriterSync.manager()
            .deleteDocument(releaseCategoryId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    dao().deleteCategoryById(releaseCategoryId)
                }
            })
    }

    /**
     * 修改分类排序
     */
    fun modifyCategorySort(categoryIdList: List<Long>, categorySortList: List<Int>) {
        // Returns early on an empty list, since the UNION built below would be empty and the
        // UPDATE would not be valid SQL.
        if (categoryIdList.isEmpty()) {
            return
        }
        // Marks the sort attribute as changed for each listed category in the sync batch.
        val batch = DocumentModifyBatch()
        val attrMarks = arrayListOf<AttrMark>(SyncConfig.SettingCategory.MARK_SORT)
        for (categoryId in categoryIdList) {
            batch.addDocumentModify(categoryId, attrMarks)
        }
        WriterSync.manager()
            .modifyDocuments(batch, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    val sql = StringBuilder()
                    // Builds an inline table of literal rows, one per category; categorySortList
                    // must have at least as many entries as categoryIdList. For ids [5, 9] and
                    // sorts [100, 200] it yields "SELECT 5 AS id, 100 AS sort UNION SELECT 9 AS
                    // id, 200 AS sort".
                    for (i in categoryIdList.indices) {
                        sql.append(
                            "SELECT ${categoryIdList[i]} AS id, ${categorySortList[i]} AS sort"
                        )
                        if (i < categoryIdList.size - 1) {
                            sql.append(" UNION ")
                        }
                    }
                    val tempTable = sql.toString()
                    // Each row takes its sort from the matching inline row. The EXISTS condition
                    // limits the update to listed ids; without it every unlisted category would
                    // get NULL from the subquery that finds no row.
                    val updateSql = StringBuilder("UPDATE setting_categories SET ")
                        .append("sort = (SELECT sort FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_categories.id) ")
                        .append("WHERE EXISTS (SELECT id FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_categories.id) ")
                        .toString()
                    // Runs as a single statement, so all listed categories change in one call.
                    DocumentHolder.get().openHelper.writableDatabase.execSQL(updateSql)
                }
            })
    }

    /**
     * 修改条目排序及所属分类
     */
    fun modifyItemSort(itemIdList: List<Long>, itemSortList: List<Int>, itemCategoryIdList: List<Long>) {
        // Returns early on empty input for the same reason as the category reorder.
        if (itemIdList.isEmpty()) {
            return
        }
        val batch = DocumentModifyBatch()
        // Both category and sort are marked changed for every item, including plain reorders where
        // the category stays the same.
        val attrMarks = arrayListOf<AttrMark>(SyncConfig.SettingItem.MARK_CATEGORY_ID, SyncConfig.SettingItem.MARK_SORT)
        var i = 0
        for (itemId in itemIdList) {
            // i walks itemCategoryIdList in step with itemIdList, so each item enters the batch
            // with its own new category id.
            batch.addDocumentModify(itemId, attrMarks, itemCategoryIdList[i])
            i++
        }
        WriterSync.manager()
            .modifyDocuments(batch, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    val sql = StringBuilder()
                    // Same inline table as the category reorder with an added categoryId column;
                    // all three lists must be index-aligned and as long as itemIdList.
                    for (i in itemIdList.indices) {
                        sql.append("SELECT ${itemIdList[i]} AS id, ")
                            .append("${itemCategoryIdList[i]} AS categoryId, ")
                            .append("${itemSortList[i]} AS sort")
                        if (i < itemIdList.size - 1) {
                            sql.append(" UNION ")
                        }
                    }
                    val tempTable = sql.toString()
                    // Sets categoryId and sort from the same inline row, and the EXISTS clause
                    // keeps items not in the list untouched.
                    val updateSql = StringBuilder("UPDATE setting_items SET ")
                        .append("categoryId = (SELECT categoryId FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_items.id), ")
                        .append("sort = (SELECT sort FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_items.id) ")
                        .append("WHERE EXISTS (SELECT id FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_items.id) ")
                        .toString()
                    DocumentHolder.get().openHelper.writableDatabase.execSQL(updateSql)
                }
            })
    }

    /**
     * 修改属性排序
     */
    fun modifyPropertySort(propertyIdList: List<Long>, propertySortList: List<Int>) {
        // Returns early on empty input, as an empty UNION would make the UPDATE invalid.
        if (propertyIdList.isEmpty()) {
            return
        }
        val batch = DocumentModifyBatch()
        // Only the sort attribute is marked for each property.
        val attrMarks = arrayListOf<AttrMark>(SyncConfig.SettingProperty.MARK_SORT)
        for (itemId in propertyIdList) {
            batch.addDocumentModify(itemId, attrMarks)
        }
        WriterSync.manager()
            .modifyDocuments(batch, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    val sql = StringBuilder()
                    // Builds the same id and sort inline table as the category reorder;
                    // propertySortList must be at least as long as propertyIdList.
                    for (i in propertyIdList.indices) {
                        sql.append(
                            "SELECT ${propertyIdList[i]} AS id, ${propertySortList[i]} AS sort"
                        )
                        if (i < propertyIdList.size - 1) {
                            sql.append(" UNION ")
                        }
                    }
                    val tempTable = sql.toString()
                    // The EXISTS clause keeps properties not in the list at their current sort.
                    val updateSql = StringBuilder("UPDATE setting_properties SET ")
                        .append("sort = (SELECT sort FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_properties.id) ")
                        .append("WHERE EXISTS (SELECT id FROM (")
                        .append(tempTable)
                        .append(") WHERE id = setting_properties.id) ")
                        .toString()
                    DocumentHolder.get().openHelper.writableDatabase.execSQL(updateSql)
                }
            })
    }

    /**
     * 修改分类名称
     */
    fun modifyCategory(categoryId: Long, name: String) {
        // Only the name attribute is marked, and atom writes just the name column.
        val attrMarks = arrayListOf<AttrMark>(SyncConfig.SettingCategory.MARK_NAME)
        WriterSync.manager()
            .modifyDocument(categoryId, attrMarks, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient?) {
                    dao().updateNameByCategoryId(
                        categoryId,
                        name
                    )
                }
            })
    }

    /**
     * 修改条目
     */
    fun modifyItem(itemId: Long, name: String?, intro: String?) {
        // Marks only the fields passed as non-null, so a null argument leaves that column
        // unchanged and unmarked.
        val attrMarks = ArrayList<AttrMark>(2)
        if (name != null) {
            attrMarks.add(SyncConfig.SettingItem.MARK_NAME)
        }
        if (intro != null) {
            attrMarks.add(SyncConfig.SettingItem.MARK_INTRO)
        }
        WriterSync.manager()
            .modifyDocument(itemId, attrMarks, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    // One slot per marked field plus one for the id.
                    val args = arrayOfNulls<Any>(attrMarks.size + 1)
                    val sql = StringBuilder("UPDATE setting_items SET")
                    // Starts at -1 so each increment-then-store fills slots from 0 upward; the id
                    // ends up in the last slot.
                    var i = -1
                    if (name != null) {
                        sql.append(" name = ?,")
                        i++
                        args[i] = name
                    }
                    if (intro != null) {
                        sql.append(" intro = ?,")
                        i++
                        args[i] = intro
                    }
                    // Drops the comma left after the last SET clause. With only a name the
                    // statement becomes "UPDATE setting_items SET name = ? WHERE id = ?" with args
                    // [name, itemId].
                    if (sql[sql.length - 1] == ',') {
                        sql.deleteCharAt(sql.length - 1)
                    }
                    sql.append(" WHERE id = ?")
                    i++
                    args[i] = itemId
                    // Values are bound as parameters, so text with quotes needs no escaping in the
                    // SQL string.
                    DocumentHolder.get().openHelper.writableDatabase.execSQL(
                        sql.toString(),
                        args
                    )
                }
            })
    }

    /**
     * 修改属性
     */
    fun modifyProperty(propertyId: Long, name: String?, content: String?) {
        // Same scheme as modifyItem: a null name or content leaves that column unchanged and
        // unmarked.
        val attrMarks = ArrayList<AttrMark>(2)
        if (name != null) {
            attrMarks.add(SyncConfig.SettingProperty.MARK_NAME)
        }
        if (content != null) {
            attrMarks.add(SyncConfig.SettingProperty.MARK_CONTENT)
        }
        WriterSync.manager()
            .modifyDocument(propertyId, attrMarks, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    // Sized to the marked fields plus the id, filled in the same order as the SET
                    // clauses.
                    val args = arrayOfNulls<Any>(attrMarks.size + 1)
                    val sql = StringBuilder("UPDATE setting_properties SET")
                    var i = -1
                    if (name != null) {
                        sql.append(" name = ?,")
                        i++
                        args[i] = name
                    }
                    if (content != null) {
                        sql.append(" content = ?,")
                        i++
                        args[i] = content
                    }
                    // Trims the trailing comma; with only content the statement is "UPDATE
                    // setting_properties SET content = ? WHERE id = ?".
                    if (sql[sql.length - 1] == ',') {
                        sql.deleteCharAt(sql.length - 1)
                    }
                    sql.append(" WHERE id = ?")
                    i++
                    args[i] = propertyId
                    DocumentHolder.get().openHelper.writableDatabase.execSQL(
                        sql.toString(),
                        args
                    )
                }
            })
    }

    /**
     * 删除分类
     */
    fun deleteCategory(categoryId: Long) {
        // 先删除子属性
        var propertyIdList = dao().listPropertyIdByCategoryId(categoryId)

        // Deletes the properties of the category's items first, then the items, then the category,
        // so each step removes rows whose children are already gone. Each id list is queried just
        // before its own WriterSync call.
        WriterSync.manager()
            .deleteDocuments(propertyIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().deletePropertyByIdList(propertyIdList)
                }
            })

        // 再删除子节点
        var itemIdList = dao().listItemIdByCategoryId(categoryId)

        // Item ids are read after the property step; the dao then removes those items by id inside
        // atom.
        WriterSync.manager()
            .deleteDocuments(itemIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().deleteItemByIdList(itemIdList)
                }
            })

        // 最后删除分类自身
        WriterSync.manager()
            .deleteDocument(categoryId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    dao().deleteCategoryById(categoryId)
                }
            })
    }

    /**
     * 删除条目
     */
    fun deleteItem(itemId: Long) {
        // 先删除子属性
        var propertyIdList = dao().listPropertyIdByItemId(itemId)

        // The item's properties are removed before the item, matching deleteCategory's child-first
        // order.
        WriterSync.manager()
            .deleteDocuments(propertyIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().deletePropertyByIdList(propertyIdList)
                }
            })

        // 删除节点自身
        WriterSync.manager()
            .deleteDocument(itemId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    dao().deleteItemById(itemId)
                }
            })
    }

    /**
     * 删除属性
     */
    fun deleteProperty(propertyId: Long) {
        // A property has no children, so a single deleteDocument call covers it.
        WriterSync.manager()
            .deleteDocument(propertyId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    dao().deletePropertyById(propertyId)
                }
            })
    }

    /**
     * 书籍删除的预处理
     */
    @WorkerThread
    internal fun onBookDelete(bookId: Long) {
        // 删除分类
        val categoryIdList = dao().listCategoryIdDependBookDelete(bookId)
        // Each step first lists the ids for WriterSync, then runs the dao's book-wide delete
        // inside atom; categories go first here.
        WriterSync.manager()
            .deleteDocuments(categoryIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().categoryDependBookDelete(bookId)
                }
            })

        // 删除条目
        val itemIdList = dao().listItemIdDependBookDelete(bookId)
        // Items of the book are listed and deleted as a separate step from the categories.
        WriterSync.manager()
            .deleteDocuments(itemIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().itemDependBookDelete(bookId)
                }
            })

        // 删除属性
        val propertyIdList = dao().listPropertyIdDependBookDelete(bookId)
        // Properties of the book are the last step.
        WriterSync.manager()
            .deleteDocuments(propertyIdList, object : OperateDocumentEntity {
                override fun atom(clients: List<DocumentClient>) {
                    dao().propertyDependBookDelete(bookId)
                }
            })

    }

    @WorkerThread
    fun createDocEntityCategory(list: List<SettingCategoryPo>) {
        // Lists of up to 900 rows reach the dao in one call; longer lists go to
        // Lists.splitListByCapacity with 900 and each batch it returns is written in its own call.
        // These writes use the dao directly, without WriterSync.
        if (list.size <= 900) {
            createDocEntityCategoryBatch(list)
        } else { // 批量保存
            // The input is passed as an ArrayList, copied only when it is another List type.
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                createDocEntityCategoryBatch(batch);
            }
        }
    }

    /**
     * Inserts one batch of category rows.
     */
    private fun createDocEntityCategoryBatch(list: List<SettingCategoryPo>) {
        dao().createCategories(list);
    }

    @WorkerThread
    fun modifyDocEntityCategory(list: List<SettingCategoryPo>) {
        // Same 900-row threshold as the category insert, applied to updates.
        if (list.size <= 900) {
            modifyDocEntityCategoryBatch(list)
        } else { // 批量修改
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                modifyDocEntityCategoryBatch(batch);
            }
        }
    }

    /**
     * Updates one batch of category rows.
     */
    private fun modifyDocEntityCategoryBatch(list: List<SettingCategoryPo>) {
        dao().updateCategories(list);
    }

    @WorkerThread
    fun deleteDocEntityCategory(list: List<Long>) {
        // Same threshold for deleting categories by id.
        if (list.size <= 900) {
            deleteDocEntityCategoryBatch(list)
        } else { // 批量删除
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                deleteDocEntityCategoryBatch(batch);
            }
        }
    }

    /**
     * Deletes one batch of categories by id.
     */
    private fun deleteDocEntityCategoryBatch(list: List<Long>) {
        dao().deleteCategoryByIdList(list);
    }

    @WorkerThread
    fun createDocEntityItem(list: List<SettingItemPo>) {
        // Same threshold and splitting for item inserts.
        if (list.size <= 900) {
            createDocEntityItemBatch(list)
        } else { // 批量保存
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                createDocEntityItemBatch(batch);
            }
        }
    }

    /**
     * Inserts one batch of item rows.
     */
    private fun createDocEntityItemBatch(list: List<SettingItemPo>) {
        dao().createItems(list);
    }

    @WorkerThread
    fun modifyDocEntityItem(list: List<SettingItemPo>) {
        // Same threshold and splitting for item updates.
        if (list.size <= 900) {
            modifyDocEntityItemBatch(list)
        } else { // 批量修改
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                modifyDocEntityItemBatch(batch);
            }
        }
    }

    /**
     * Updates one batch of item rows.
     */
    private fun modifyDocEntityItemBatch(list: List<SettingItemPo>) {
        dao().updateItems(list);
    }

    @WorkerThread
    fun deleteDocEntityItem(list: List<Long>) {
        // Same threshold and splitting for deleting items by id.
        if (list.size <= 900) {
            deleteDocEntityItemBatch(list)
        } else { // 批量删除
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                deleteDocEntityItemBatch(batch);
            }
        }
    }

    /**
     * Deletes one batch of items by id.
     */
    private fun deleteDocEntityItemBatch(list: List<Long>) {
        dao().deleteItemByIdList(list);
    }

    @WorkerThread
    fun createDocEntityProperty(list: List<SettingPropertyPo>) {
        // Same threshold and splitting for property inserts.
        if (list.size <= 900) {
            createDocEntityPropertyBatch(list)
        } else { // 批量保存
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                createDocEntityPropertyBatch(batch);
            }
        }
    }

    /**
     * Inserts one batch of property rows.
     */
    private fun createDocEntityPropertyBatch(list: List<SettingPropertyPo>) {
        dao().createProperties(list);
    }

    @WorkerThread
    fun modifyDocEntityProperty(list: List<SettingPropertyPo>) {
        // Same threshold and splitting for property updates.
        if (list.size <= 900) {
            modifyDocEntityPropertyBatch(list)
        } else { // 批量修改
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                modifyDocEntityPropertyBatch(batch);
            }
        }
    }

    /**
     * Updates one batch of property rows.
     */
    private fun modifyDocEntityPropertyBatch(list: List<SettingPropertyPo>) {
        dao().updateProperties(list);
    }

    @WorkerThread
    fun deleteDocEntityProperty(list: List<Long>) {
        // Same threshold and splitting for deleting properties by id.
        if (list.size <= 900) {
            deleteDocEntityPropertyBatch(list)
        } else { // 批量删除
            for (batch in Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)) {
                deleteDocEntityPropertyBatch(batch);
            }
        }
    }

    /**
     * Deletes one batch of properties by id.
     */
    private fun deleteDocEntityPropertyBatch(list: List<Long>) {
        dao().deletePropertyByIdList(list)
    }

    /**
     * Returns the categories chosen by the dao's problem-data query; removeCategoryProblemData
     * deletes one of them by id.
     */
    fun getCategoryProblemData(): List<SettingCategoryPo> {
        return dao().findCategoryProblemData();
    }

    fun removeCategoryProblemData(documentId: Long) {
        // Goes through WriterSync like the other user deletes, with the category row removed
        // inside atom.
        WriterSync.manager()
            .deleteDocument(documentId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient?) {
                    dao().deleteCategoryById(documentId);
                }
            });
    }

    /**
     * Returns the items chosen by the dao's problem-data query.
     */
    fun getItemProblemData(): List<SettingItemPo> {
        return dao().findItemProblemData();
    }

    fun removeItemProblemData(documentId: Long) {
        // Removes one item through WriterSync, deleting its row inside atom.
        WriterSync.manager()
            .deleteDocument(documentId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient?) {
                    dao().deleteItemById(documentId);
                }
            });
    }

    /**
     * Returns the properties chosen by the dao's problem-data query.
     */
    fun getPropertyProblemData(): List<SettingPropertyPo> {
        return dao().findPropertyProblemData();
    }

    fun removePropertyProblemData(documentId: Long) {
        // Removes one property through WriterSync, deleting its row inside atom.
        WriterSync.manager()
            .deleteDocument(documentId, object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient?) {
                    dao().deletePropertyById(documentId);
                }
            });
    }
}
