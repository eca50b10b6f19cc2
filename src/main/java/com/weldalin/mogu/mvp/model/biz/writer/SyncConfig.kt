/*
 * Declares the schema of ten synchronized document types and registers it with a DocSyncClient.
 * SyncConfig.register hands the same client to each nested object in turn. Each object builds an
 * ordered list of AttrMark values with AttrMarkCreator, copies them by position into its lateinit
 * MARK_ fields, and then passes its type number, level and list to registerDocumentType. The
 * DOCUMENT_TYPE and ATTR_ constants are compile-time values usable at any time, but the MARK_
 * fields are shared global state that exists only after register has run. Type numbers run from 10
 * to 19, one per object.
 */
package com.weldalin.mogu.mvp.model.biz.writer

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.base.AttrMarkCreator
import com.weldalin.docsync.base.model.DocumentLevel
import com.weldalin.docsync.client.DocSyncClient

object SyncConfig {

    /**
     * Must run before any MARK_ field in SyncConfig is read, because those fields are lateinit and
     * throw UninitializedPropertyAccessException until their object's register assigns them.
     * Calling it a second time rebuilds every mark list and reassigns all MARK_ fields; what the
     * client does with a repeated registerDocumentType call depends on DocSyncClient.
     */
    fun register(sync: DocSyncClient) {
        // Group and Folder are the two LEVEL_1 types, and they are the only types that add no id
        // attribute.
        Group.register(sync)
        Book.register(sync)
        Volume.register(sync)
        Chapter.register(sync)
        Outline.register(sync)
        SettingCategory.register(sync)
        SettingItem.register(sync)
        SettingProperty.register(sync)
        Folder.register(sync)
        Note.register(sync)
    }

    /**
     * 文档类型：分组
     */
    object Group {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 10

        /* 属性 */
        const val ATTR_NAME = "name"
        const val ATTR_SORT = "sort"
        
        /**
         * Set only inside register below; both stay unassigned, and throw on read, until
         * SyncConfig.register has run.
         */
        lateinit var  MARK_NAME: AttrMark
        lateinit var  MARK_SORT: AttrMark

        fun register(sync: DocSyncClient) {
            // The index assignments below take marks in the order of these add calls, so name is
            // marks[0] and sort is marks[1].
            val marks = AttrMarkCreator.newCreator()
                .addStringAttr(ATTR_NAME, 1, 20)
                .addIntegerAttr(ATTR_SORT, 0)
                .create()
            MARK_NAME = marks[0]
            MARK_SORT = marks[1]
            // The MARK_ fields are assigned before this call, so they are already set when
            // registerDocumentType is entered with type 10 and LEVEL_1.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_1, marks)
        }
    }

    /**
     * 文档类型：书籍
     */
    object Book {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 11

        /* 属性 */
        const val ATTR_GROUP_ID    = "groupId"
        const val ATTR_NAME        = "name"
        const val ATTR_SORT        = "sort"
        const val ATTR_COVER       = "cover"
        const val ATTR_INTRO       = "intro"
        const val ATTR_TRASHED_AT  = "trashedAt"    // 软删除：删除时间
        const val ATTR_FEE         = "fee"          // 付费模式

        /**
         * Like Group's marks, these are assigned only by register and are unusable before it.
         */
        lateinit var MARK_GROUP_ID   : AttrMark
        lateinit var MARK_NAME       : AttrMark
        lateinit var MARK_SORT       : AttrMark
        lateinit var MARK_COVER      : AttrMark
        lateinit var MARK_INTRO      : AttrMark
        lateinit var MARK_TRASHED_AT : AttrMark
        lateinit var MARK_FEE        : AttrMark

        fun register(sync: DocSyncClient) {
            // Seven attributes. groupId is added first, so it becomes marks[0], and name and sort
            // sit one index later than in Group's list.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_GROUP_ID, true)
                .addStringAttr(ATTR_NAME, 1, 20)
                .addIntegerAttr(ATTR_SORT)
                .addStringAttr(ATTR_COVER, 0, 200)
                .addStringAttr(ATTR_INTRO, 0, 1000, true,false, true)
                .addLongAttr(ATTR_TRASHED_AT)
                .addIntegerAttr(ATTR_FEE, 0)
                .create()
            // Only position ties a mark to its key, so inserting or reordering an add call above
            // means renumbering every assignment after it.
            MARK_GROUP_ID   = marks[0]
            MARK_NAME       = marks[1]
            MARK_SORT       = marks[2]
            MARK_COVER      = marks[3]
            MARK_INTRO      = marks[4]
            MARK_TRASHED_AT = marks[5]
            MARK_FEE        = marks[6]
            // LEVEL_2 is one more than Group's LEVEL_1. The same one-step rule holds for every
            // type that adds an id attribute with true: for example, Volume adds bookId with true
            // and gets LEVEL_3, one more than Book's LEVEL_2.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_2, marks)
        }
    }

    /**
     * 文档类型：分卷
     */
    object Volume {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 12

        /* 属性 */
        const val ATTR_BOOK_ID     = "bookId"
        const val ATTR_NAME        = "name"
        const val ATTR_SORT        = "sort"
        const val ATTR_INTRO       = "intro"
        const val ATTR_TRASHED_AT  = "trashedAt"    // 软删除：删除时间

        lateinit var MARK_BOOK_ID   : AttrMark
        lateinit var MARK_NAME      : AttrMark
        lateinit var MARK_SORT      : AttrMark
        lateinit var MARK_INTRO     : AttrMark
        lateinit var MARK_TRASHED_AT: AttrMark

        fun register(sync: DocSyncClient) {
            // Unlike Book, sort and trashedAt get an explicit 0 argument here, and intro passes
            // 500 where Book passes 1000.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, true)
                .addStringAttr(ATTR_NAME, 1, 20)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_INTRO, 0, 500, true, false, true)
                .addLongAttr(ATTR_TRASHED_AT, 0)
                .create()
            // Five marks, indices 0 to 4, in the order of the five add calls.
            MARK_BOOK_ID    = marks[0]
            MARK_NAME       = marks[1]
            MARK_SORT       = marks[2]
            MARK_INTRO      = marks[3]
            MARK_TRASHED_AT = marks[4]
            // LEVEL_3 is shared with Outline and SettingCategory, which also add bookId with true.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_3, marks)
        }
    }

    /**
     * 文档类型：单章
     */
    object Chapter {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 13

        /* 属性 */
        const val ATTR_BOOK_ID      = "bookId"
        const val ATTR_VOLUME_ID    = "volumeId"
        const val ATTR_TITLE        = "title"
        const val ATTR_SORT         = "sort"
        const val ATTR_CONTENT      = "content"
        const val ATTR_WORD_COUNT   = "wordCount"
        const val ATTR_TRASHED_AT   = "trashedAt"      // 软删除：删除时间
        const val ATTR_CREATED_AT   = "createdAt"
        const val ATTR_UPDATED_AT   = "updatedAt"

        lateinit var MARK_BOOK_ID    : AttrMark
        lateinit var MARK_VOLUME_ID  : AttrMark
        lateinit var MARK_TITLE      : AttrMark
        lateinit var MARK_SORT       : AttrMark
        lateinit var MARK_CONTENT    : AttrMark
        lateinit var MARK_WORD_COUNT : AttrMark
        lateinit var MARK_TRASHED_AT : AttrMark
        lateinit var MARK_CREATED_AT : AttrMark
        lateinit var MARK_UPDATED_AT : AttrMark

        fun register(sync: DocSyncClient) {
            // Chapter, SettingItem and SettingProperty are the three types with two id attributes.
            // In each, bookId is passed false and the second id is passed true, and the level
            // follows the one passed true: here Volume's LEVEL_3 plus one gives LEVEL_4.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, false)
                .addClientDocumentIdAttr(ATTR_VOLUME_ID, true)
                .addStringAttr(ATTR_TITLE, 1, 40, false, true)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_CONTENT, 0, 30000, true, true, true)
                .addIntegerAttr(ATTR_WORD_COUNT, 0, false, true)
                .addLongAttr(ATTR_TRASHED_AT, 0)
                .addLongAttr(ATTR_CREATED_AT, 1)
                .addLongAttr(ATTR_UPDATED_AT, 1, false, true)
                .create()
            // Nine marks, indices 0 to 8, follow the nine add calls; createdAt is marks[7] and
            // updatedAt is marks[8].
            MARK_BOOK_ID    = marks[0]
            MARK_VOLUME_ID  = marks[1]
            MARK_TITLE      = marks[2]
            MARK_SORT       = marks[3]
            MARK_CONTENT    = marks[4]
            MARK_WORD_COUNT = marks[5]
            MARK_TRASHED_AT = marks[6]
            MARK_CREATED_AT = marks[7]
            MARK_UPDATED_AT = marks[8]
            // LEVEL_4, one more than Volume's LEVEL_3, matching volumeId being added with true.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_4, marks)
        }
    }

    /**
     * 文档类型：大纲
     */
    object Outline {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 14

        /* 属性 */
        const val ATTR_BOOK_ID     = "bookId"
        const val ATTR_TITLE       = "title"
        const val ATTR_SORT        = "sort"
        const val ATTR_CONTENT     = "content"
        const val ATTR_WORD_COUNT  = "wordCount"
        const val ATTR_TRASHED_AT  = "trashedAt"    // 软删除：删除时间
        const val ATTR_CREATED_AT  = "createdAt"
        const val ATTR_UPDATED_AT  = "updatedAt"

        lateinit var MARK_BOOK_ID    : AttrMark
        lateinit var MARK_TITLE      : AttrMark
        lateinit var MARK_SORT       : AttrMark
        lateinit var MARK_CONTENT    : AttrMark
        lateinit var MARK_WORD_COUNT : AttrMark
        lateinit var MARK_TRASHED_AT : AttrMark
        lateinit var MARK_CREATED_AT : AttrMark
        lateinit var MARK_UPDATED_AT : AttrMark

        fun register(sync: DocSyncClient) {
            // Outline adds the same attributes as Chapter except volumeId. Its title, content,
            // wordCount and updatedAt take different arguments, so the two lists cannot be copied
            // into each other unchanged.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, true)
                .addStringAttr(ATTR_TITLE, 1, 20)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_CONTENT, 0, 30000, true, false, true)
                .addIntegerAttr(ATTR_WORD_COUNT, 0)
                .addLongAttr(ATTR_TRASHED_AT, 0)
                .addLongAttr(ATTR_CREATED_AT, 1)
                .addLongAttr(ATTR_UPDATED_AT, 1)
                .create()
            // Without volumeId, every index from title onward is one lower than in Chapter: title
            // is marks[1] here but marks[2] there.
            MARK_BOOK_ID    = marks[0]
            MARK_TITLE      = marks[1]
            MARK_SORT       = marks[2]
            MARK_CONTENT    = marks[3]
            MARK_WORD_COUNT = marks[4]
            MARK_TRASHED_AT = marks[5]
            MARK_CREATED_AT = marks[6]
            MARK_UPDATED_AT = marks[7]
            // LEVEL_3, one more than Book's LEVEL_2, following bookId added with true.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_3, marks)
        }
    }

    /**
     * 文档类型：设定分类
     */
    object SettingCategory {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 15

        /* 属性 */
        const val ATTR_BOOK_ID        = "bookId"
        const val ATTR_NAME           = "name"
        const val ATTR_SORT           = "sort"

        lateinit var MARK_BOOK_ID       : AttrMark
        lateinit var MARK_NAME          : AttrMark
        lateinit var MARK_SORT          : AttrMark

        fun register(sync: DocSyncClient) {
            // name is passed 1, 10 rather than the 1, 20 used by Group, Book and Volume;
            // SettingProperty and Folder pass 1, 10 as well.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, true)
                .addStringAttr(ATTR_NAME, 1, 10)
                .addIntegerAttr(ATTR_SORT, 0)
                .create()
            // Three marks, indices 0 to 2, in add-call order.
            MARK_BOOK_ID       = marks[0]
            MARK_NAME          = marks[1]
            MARK_SORT          = marks[2]
            // LEVEL_3, one more than Book's LEVEL_2, like Volume and Outline.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_3, marks)
        }
    }

    /**
     * 文档类型：设定
     */
    object SettingItem {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 16

        /* 属性 */
        const val ATTR_BOOK_ID        = "bookId"
        const val ATTR_CATEGORY_ID    = "categoryId"
        const val ATTR_NAME           = "name"
        const val ATTR_SORT           = "sort"
        const val ATTR_INTRO          = "intro"

        lateinit var MARK_BOOK_ID       : AttrMark
        lateinit var MARK_CATEGORY_ID   : AttrMark
        lateinit var MARK_NAME          : AttrMark
        lateinit var MARK_SORT          : AttrMark
        lateinit var MARK_INTRO         : AttrMark

        fun register(sync: DocSyncClient) {
            // bookId is passed false and categoryId true, the same shape as Chapter's bookId and
            // volumeId pair.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, false)
                .addClientDocumentIdAttr(ATTR_CATEGORY_ID, true)
                .addStringAttr(ATTR_NAME, 1, 20)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_INTRO, 0, 10000, true, false, true)
                .create()
            // Five marks: the two id attributes take indices 0 and 1, so name starts at marks[2].
            MARK_BOOK_ID       = marks[0]
            MARK_CATEGORY_ID   = marks[1]
            MARK_NAME          = marks[2]
            MARK_SORT          = marks[3]
            MARK_INTRO         = marks[4]
            // LEVEL_4 is SettingCategory's LEVEL_3 plus one, following categoryId added with true.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_4, marks)
        }
    }

    /**
     * 文档类型：设定属性
     */
    object SettingProperty {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 17

        /* 属性 */
        const val ATTR_BOOK_ID        = "bookId"
        const val ATTR_ITEM_ID        = "itemId"
        const val ATTR_NAME           = "name"
        const val ATTR_SORT           = "sort"
        const val ATTR_CONTENT        = "content"

        lateinit var MARK_BOOK_ID       : AttrMark
        lateinit var MARK_ITEM_ID       : AttrMark
        lateinit var MARK_NAME          : AttrMark
        lateinit var MARK_SORT          : AttrMark
        lateinit var MARK_CONTENT       : AttrMark

        fun register(sync: DocSyncClient) {
            // bookId is passed false and itemId true, so the level below follows itemId.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_BOOK_ID, false)
                .addClientDocumentIdAttr(ATTR_ITEM_ID, true)
                .addStringAttr(ATTR_NAME, 1, 10)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_CONTENT, 0, 1000, true, false, true)
                .create()
            // Five marks, indices 0 to 4; content is marks[4].
            MARK_BOOK_ID       = marks[0]
            MARK_ITEM_ID       = marks[1]
            MARK_NAME          = marks[2]
            MARK_SORT          = marks[3]
            MARK_CONTENT       = marks[4]
            // LEVEL_5 is the deepest level registered here, one more than SettingItem's LEVEL_4.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_5, marks)
        }
    }

    /**
     * 文档类型：笔记目录
     */
    object Folder {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 18

        /* 属性 */
        const val ATTR_NAME        = "name"
        const val ATTR_SORT        = "sort"
        const val ATTR_CREATED_AT  = "createdAt"
        const val ATTR_UPDATED_AT  = "updatedAt"

        lateinit var MARK_NAME       : AttrMark
        lateinit var MARK_SORT       : AttrMark
        lateinit var MARK_CREATED_AT : AttrMark
        lateinit var MARK_UPDATED_AT : AttrMark

        fun register(sync: DocSyncClient) {
            // Four attributes and no id attribute, as in Group; createdAt and updatedAt are each
            // added with 1 as their only extra argument.
            val marks = AttrMarkCreator.newCreator()
                .addStringAttr(ATTR_NAME, 1, 10)
                .addIntegerAttr(ATTR_SORT, 0)
                .addLongAttr(ATTR_CREATED_AT, 1)
                .addLongAttr(ATTR_UPDATED_AT, 1)
                .create()
            // Four marks, indices 0 to 3, in add-call order.
            MARK_NAME       = marks[0]
            MARK_SORT       = marks[1]
            MARK_CREATED_AT = marks[2]
            MARK_UPDATED_AT = marks[3]
            // LEVEL_1 like Group. Note adds folderId with true and is registered one level higher,
            // at LEVEL_2.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_1, marks)
        }
    }

    /**
     * 文档类型：单个笔记
     */
    object Note {
        /* 文档类型 */
        const val DOCUMENT_TYPE = 19

        /* 属性 */
        const val ATTR_FOLDER_ID  = "folderId"
        const val ATTR_TITLE      = "title"
        const val ATTR_SORT       = "sort"
        const val ATTR_STYLE      = "style"
        const val ATTR_CONTENT    = "content"
        const val ATTR_WORD_COUNT = "wordCount"
        const val ATTR_IMAGE      = "image"
        const val ATTR_IMAGE_THUMB= "imageThumb"
        const val ATTR_CREATED_AT = "createdAt"
        const val ATTR_UPDATED_AT = "updatedAt"

        lateinit var MARK_FOLDER_ID  : AttrMark
        lateinit var MARK_TITLE      : AttrMark
        lateinit var MARK_SORT       : AttrMark
        lateinit var MARK_STYLE      : AttrMark
        lateinit var MARK_CONTENT    : AttrMark
        lateinit var MARK_WORD_COUNT : AttrMark
        lateinit var MARK_IMAGE      : AttrMark
        lateinit var MARK_IMAGE_THUMB: AttrMark
        lateinit var MARK_CREATED_AT : AttrMark
        lateinit var MARK_UPDATED_AT : AttrMark

        fun register(sync: DocSyncClient) {
            // Ten attributes, the most of any type here. Among all title and name attributes, only
            // this title is passed 0 as its first number; style is passed 1, 200.
            val marks = AttrMarkCreator.newCreator()
                .addClientDocumentIdAttr(ATTR_FOLDER_ID, true)
                .addStringAttr(ATTR_TITLE, 0, 50)
                .addIntegerAttr(ATTR_SORT, 0)
                .addStringAttr(ATTR_STYLE, 1, 200)
                .addStringAttr(ATTR_CONTENT, 0, 20000, true, false, true)
                .addIntegerAttr(ATTR_WORD_COUNT, 0)
                .addStringAttr(ATTR_IMAGE, 0, 2000)
                .addStringAttr(ATTR_IMAGE_THUMB, 0, 2000)
                .addLongAttr(ATTR_CREATED_AT, 1)
                .addLongAttr(ATTR_UPDATED_AT, 1)
                .create()
            // Ten marks, indices 0 to 9; imageThumb directly follows image, at marks[7], and
            // updatedAt is last, at marks[9].
            MARK_FOLDER_ID    = marks[0]
            MARK_TITLE        = marks[1]
            MARK_SORT         = marks[2]
            MARK_STYLE        = marks[3]
            MARK_CONTENT      = marks[4]
            MARK_WORD_COUNT   = marks[5]
            MARK_IMAGE        = marks[6]
            MARK_IMAGE_THUMB  = marks[7]
            MARK_CREATED_AT   = marks[8]
            MARK_UPDATED_AT   = marks[9]
            // LEVEL_2, one more than Folder's LEVEL_1, following folderId added with true.
            sync.registerDocumentType(DOCUMENT_TYPE, DocumentLevel.LEVEL_2, marks)
        }
    }
}
