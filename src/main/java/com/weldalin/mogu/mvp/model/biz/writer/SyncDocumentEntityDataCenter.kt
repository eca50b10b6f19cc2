/*
 * Sets up the typed entity store for sync by registering, when the object is built, one handler
 * per entity kind with the inherited TypingDocumentEntityDataCenter. The kinds are group, book,
 * volume, chapter, outline, setting category, setting item, setting property, folder and note.
 */
package com.weldalin.mogu.mvp.model.biz.writer

import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncBookHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncChapterHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncFolderHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncGroupHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncNoteHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncOutlineHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncSettingCategoryHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncSettingItemHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncSettingPropertyHandler
import com.weldalin.mogu.mvp.model.biz.writer.handler.SyncVolumeHandler

/**
 * 按文档类型注册各实体的同步处理器
 */
class SyncDocumentEntityDataCenter : TypingDocumentEntityDataCenter() {

    /**
     * All ten registrations run in init, so each instance holds its full handler set before any
     * method is called on it.
     */
    init {
        register(SyncGroupHandler())
        register(SyncBookHandler())
        register(SyncVolumeHandler())
        register(SyncChapterHandler())
        register(SyncOutlineHandler())
        register(SyncSettingCategoryHandler())
        register(SyncSettingItemHandler())
        register(SyncSettingPropertyHandler())
        register(SyncFolderHandler())
        register(SyncNoteHandler())
    }

}
