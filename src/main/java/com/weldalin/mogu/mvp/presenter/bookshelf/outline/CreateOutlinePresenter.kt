/*
 * Keeps one WriteOutline in memory for the editor and syncs it with OutlineManager. getOutline
 * must succeed first, because it sets mWriteOutline. saveOutline then either creates the row and
 * stores the new id, or modifies the existing row, and in both cases posts an outline refresh
 * event. trashOutline works from an id alone.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.doo.WriteOutline
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager
import com.weldalin.mogu.tool.util.WriteUtil

/**
 * 大纲创建 实现类
 */
class CreateOutlinePresenter : CreateOutlineContract.Presenter() {
    
    /**
     * Written by getOutline's task and read by saveOutline; calling saveOutline before it is set
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mWriteOutline: WriteOutline
    
    override fun getOutline(bookId: Long, outlineId: Long) {
        object : FastTask<WriteOutline>() {
            override fun task(): WriteOutline {
                // An outlineId of -1 means a new outline: it starts with an empty title and empty
                // content and carries -1 as its id.
                mWriteOutline = if (outlineId == -1L) {
                    WriteOutline(bookId, outlineId, "", "")
                }
                else {
                    val po = OutlineManager.getOutline(outlineId)
                    WriteOutline(bookId, po.id, po.title, po.content)
                }
                return mWriteOutline
            }

        }.runIO(object : FastTask.Result<WriteOutline>() {
            override fun success(vo: WriteOutline) {
                if (isActive) mView.showOutline(vo)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
    
    override fun saveOutline(afterSave: (() -> Unit)?) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Locking on the presenter serialises overlapping saves, so one finishes its
                // create or modify, including storing a new id, before the next reads
                // mWriteOutline.
                synchronized(this@CreateOutlinePresenter) {
                    mWriteOutline.flash()
                    if (mWriteOutline.isCreated) {
                        OutlineManager.modify(mWriteOutline.outlineId, WriteUtil.unnamedOutline(mWriteOutline.titleFlash), mWriteOutline.contentFlash, mWriteOutline.wordsFlash)
                    }
                    else {
                        // The id returned by create is stored on the in-memory outline, so later
                        // code refers to the stored row by that id.
                        mWriteOutline.outlineId = OutlineManager.create(mWriteOutline.bookId, WriteUtil.unnamedOutline(mWriteOutline.title), mWriteOutline.content, mWriteOutline.words)
                    }
                    Events.postOutlineRefresh()
                }
                return Ignore.instance
            }

        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    mView.callbackAutoSave()
                    // afterSave runs only on success and only while the view is active, right
                    // after the auto-save callback.
                    afterSave?.invoke()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
    
    override fun trashOutline(outlineId: Long) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // An id of -1 is an outline that was never saved, so nothing is trashed and no
                // event is posted, yet the view still gets callbackTrashOutline.
                if (outlineId != -1L) {
                    OutlineManager.trash(outlineId)
                    Events.postOutlineRefresh()
                }
                return Ignore.instance
            }

        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.callbackTrashOutline()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
}
