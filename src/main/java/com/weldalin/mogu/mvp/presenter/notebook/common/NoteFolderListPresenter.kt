/*
 * Drives one expanded folder screen, doing all database work on IO threads through FastTask. The
 * folder card loaded by getFolderCardVo is kept in mFolderCardVo, and the note list, delete and
 * rename operations all take their folder id from it, so that load must finish first. Each result
 * is passed to the view only while the presenter is still active. An EventRefreshNotebook reloads
 * the note list until the fragment's view is destroyed.
 */
package com.weldalin.mogu.mvp.presenter.notebook.common

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventRefreshNotebook
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 笔记目录展开数据
 */
class NoteFolderListPresenter : NoteFolderListContract.Presenter() {
    /**
     * Assigned inside getFolderCardVo's background task. Reading it earlier, from the other
     * operations, throws UninitializedPropertyAccessException inside their own task.
     */
    private lateinit var mFolderCardVo: FolderCardVo

    override fun onAttach() {
        // Events are delivered on the main thread, and the subscription is bound to the fragment's
        // DESTROY_VIEW lifecycle event.
        object : RxBus.BindEvent<EventRefreshNotebook>(EventRefreshNotebook::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshNotebook) {
                // The isActive guard skips reloads that arrive after the view is no longer usable.
                if (isActive) getNotebookData()
            }
        }.subscribe()
    }

    override fun getFolderCardVo(folderId: Long) {
        object : FastTask<FolderCardVo>() {
            override fun task(): FolderCardVo {
                // Cached before returning so that later calls can reuse the folder's id and name
                // without querying again.
                mFolderCardVo = FolderManager.getFolderCard(folderId)
                return mFolderCardVo
            }
        }.runIO(object : FastTask.Result<FolderCardVo>() {
            override fun success(vo: FolderCardVo) {
                if (isActive) mView.showFolderCardVo(vo)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun getNotebookData() {
        object : FastTask<MutableList<NotebookNoteVo>>() {
            override fun task(): MutableList<NotebookNoteVo> {
                val notebookNoteVos = NoteManager.getNotebookNoteVos(mFolderCardVo.id).toMutableList()
                // The list from NoteManager is flipped when the cached preference asks for
                // ascending order. For example, [n1, n2, n3] becomes [n3, n2, n1].
                if (AppCacheHolder.getNotebookFolderOrderByAsc()) {
                    notebookNoteVos.reverse()
                }
                return notebookNoteVos
            }
        }.runIO(object : FastTask.Result<MutableList<NotebookNoteVo>>() {
            override fun success(vos: MutableList<NotebookNoteVo>) {
                if (isActive) mView.showBookshelfData(vos)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun deleteFolder() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                FolderManager.deleteFolder(mFolderCardVo.id)
                // The deleted id is posted only after deleteFolder returns. If deletion throws, no
                // event is sent and fail() is reached instead.
                Events.postNotebookDelete(mFolderCardVo.id)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.cbDeleteFolder()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun renameFolder(name: String) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                FolderManager.renameFolder(mFolderCardVo.id, name)
                Events.postNotebookRefresh()
                // The in-memory name changes only after the database rename and the event post
                // succeed. A failure leaves the cached card unchanged.
                mFolderCardVo.name = name
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                // The view gets the name as requested, not a value read back from the database.
                if (isActive) mView.cbRenameFolder(name)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }
}
