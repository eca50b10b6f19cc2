/*
 * Loads the top-level notebook list and hands the view an ItemDiffer comparing fresh
 * NotebookManager data with the adapter's current items. Reload requests all funnel through
 * getNotebookData into a ThrottleLatest, whose callback runs the IO load. Requests come from
 * refresh events, from sync status changes and from direct calls. On its first load the presenter
 * registers a sync status listener. That listener asks for a reload whenever a stage that may
 * change document counts involves a folder or note document. onDetach tears down the throttle and
 * the listener.
 */
package com.weldalin.mogu.mvp.presenter.notebook.common

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.StatusStage
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.event.EventRefreshNotebook
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.virtual.NotebookManager
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 笔记本列表数据
 */
class NotebookListPresenter : NotebookListContract.Presenter() {
    /**
     * The same calculator instance is handed to every ItemDiffer this presenter creates.
     */
    private var mCalculator = ItemDiffer.calculator()
    /**
     * getNotebookData only signals this throttle. The real load runs from its callback,
     * getNotebookDataFinal.
     */
    private val mThrottle: ThrottleLatest = ThrottleLatest { getNotebookDataFinal() }
    /**
     * Created lazily in watchDocument. The isInitialized checks keep it registered at most once
     * and unregister it only if it exists.
     */
    lateinit var mStatusStateListener: StatusStageListener

    override fun onAttach() {
        super.onAttach()
        object : RxBus.BindEvent<EventRefreshNotebook>(EventRefreshNotebook::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshNotebook) {
                if (isActive) getNotebookData()
            }
        }.subscribe()
    }

    override fun getNotebookData() {
        mThrottle.input()
    }

    private fun getNotebookDataFinal() {
        object : FastTask<ItemDiffer>() {
            override fun task(): ItemDiffer {
                // Registers the sync listener on the first load. Later loads skip this step
                // because the listener is already initialized.
                watchDocument()
                // Locks on the presenter so that two loads running on IO threads cannot interleave
                // reading the adapter list and building the diff.
                synchronized(this@NotebookListPresenter) {
                    val adapterList = mView.getAdapterList()
                    val notebookData = NotebookManager.getNotebookData()
                    return ItemDiffer(notebookData, adapterList, mCalculator)
                }
            }
        }.runIO(object : FastTask.Result<ItemDiffer>() {
            override fun success(itemDiffer: ItemDiffer) {
                if (isActive) mView.showNotebookData(itemDiffer)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun createFolder(name: String) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // No success callback is supplied, so the view hears about this call only when it
                // fails.
                FolderManager.createFolder(name)
                Events.postNotebookRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    private fun watchDocument() {
        if (!::mStatusStateListener.isInitialized) {
            mStatusStateListener = object : StatusStageListener {
                override fun onStatusStageChange(stage: StatusStage, documents: MutableSet<DocumentStatus>) {
                    // Stages that cannot change how many documents exist are ignored.
                    if (!stage.maybeDocumentCountChange()) return
                    documents.forEach {
                        // One folder or note document is enough to trigger a reload, and return
                        // stops the scan.
                        if (it.type == SyncConfig.Folder.DOCUMENT_TYPE || it.type == SyncConfig.Note.DOCUMENT_TYPE) {
                            // The reload goes through the throttle, so a burst of status changes
                            // does not start one load per change.
                            getNotebookData()
                            return
                        }
                    }
                }
            }
            WriterSync.statusManger().addStatusStageListener(mStatusStateListener)
        }
    }

    override fun onDetach() {
        // Stops pending throttled loads when the presenter detaches.
        mThrottle.destroy()
        if (::mStatusStateListener.isInitialized) {
            // Unregisters from the sync status manager so later sync stages no longer trigger
            // reloads for this presenter.
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener)
        }
    }
}
