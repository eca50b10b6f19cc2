/*
 * Loads a book's outline contents using the view's write context, diffs them against the list the
 * view already shows, and hands the resulting ItemDiffer to the view. Every load request goes
 * through mThrottle, whose lambda runs the real load; this includes requests from
 * EventRefreshOutline while the view lives. A delete only trashes the outline and posts a refresh
 * through Events, and it never edits the view's list directly. Results and errors reach the view
 * only while isActive() is true.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventRefreshOutline
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class WriteOutlinePresenter : WriteOutlineContract.Presenter() {

    /**
     * One calculator is shared by every ItemDiffer this presenter builds.
     */
    private var mCalculator = ItemDiffer.calculator()
    private val mThrottle = ThrottleLatest { getOutlineListFinal() }

    override fun onAttach() {
        super.onAttach()
        // The subscription ends at FragmentEvent.DESTROY_VIEW and delivers on the main thread. A
        // refresh is requested only while the presenter is active.
        object : RxBus.BindEvent<EventRefreshOutline>(EventRefreshOutline::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshOutline) {
                if (isActive()) getOutlineList()
            }
        }.subscribe()
    }

    override fun getOutlineList() {
        mThrottle.input()
    }

    private fun getOutlineListFinal() {
        object : FastTask<ItemDiffer>() {
            override fun task(): ItemDiffer {
                // Locking on the presenter keeps two loads from reading adapterList and building
                // differs at the same time.
                synchronized(this@WriteOutlinePresenter) {
                    // The shown list is read before the new contents are fetched, and the
                    // ItemDiffer compares outlineContents with it.
                    val adapterList = mView.adapterList
                    val outlineContents = OutlineManager.getOutlineContents(mView.writeContext.bookId)
                    return ItemDiffer(outlineContents, adapterList, mCalculator)
                }
            }
        }.runIO(object : FastTask.Result<ItemDiffer>() {
            override fun success(itemDiffer: ItemDiffer) {
                if (isActive()) mView.showOutlineList(itemDiffer)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteOutline(outlineId: Long) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                OutlineManager.trash(outlineId)
                // The refresh is posted only after trash returns, so a failing trash skips it and
                // goes to fail instead.
                Events.postOutlineRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun onDetach() {
        // Releases the throttle that runs getOutlineListFinal.
        mThrottle.destroy()
    }
}
