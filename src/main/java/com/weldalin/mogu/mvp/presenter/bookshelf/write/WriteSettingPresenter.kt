/*
 * Builds a book's setting list as a flat sequence of categories, each followed by its child items
 * only while it is expanded. It then hands the view an ItemDiffer against the list the view
 * currently shows. Load requests, whether from callers or from EventRefreshSettingContents while
 * the view lives, pass through mThrottle, whose lambda runs the real load under the presenter's
 * lock. Item and category deletes remove by id and then post a refresh through Events, leaving the
 * view's list untouched. Results and errors reach the view only while isActive() is true.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventRefreshSettingContents
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class WriteSettingPresenter : WriteSettingContract.Presenter() {

    private var mCalculator = ItemDiffer.calculator()
    private val mThrottle = ThrottleLatest { getSettingContentsFinal() }

    override fun onAttach() {
        super.onAttach()
        // The subscription is bound until DESTROY_VIEW and delivered on the main thread. A refresh
        // is requested only while the presenter is active.
        object : RxBus.BindEvent<EventRefreshSettingContents>(EventRefreshSettingContents::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshSettingContents) {
                if (isActive()) getSettingContents()
            }
        }.subscribe()
    }

    /**
     * This never loads directly; the throttle's lambda calls getSettingContentsFinal.
     */
    override fun getSettingContents() {
        mThrottle.input()
    }

    private fun getSettingContentsFinal() {
        object : FastTask<ItemDiffer>() {
            override fun task(): ItemDiffer {
                // Every load locks the same presenter, so two loads never build their lists at the
                // same time.
                synchronized(this@WriteSettingPresenter) {
                    val adapterList = mView.adapterList
                    val listVo = SettingManager.getSettingContents(mView.writeContext.bookId, true)
                    // The list is sized for the case where every category is collapsed, and it
                    // grows when expanded categories add their children.
                    val list = ArrayList<SettingContents>(listVo.size)
                    listVo.forEach {
                        list.add(it)
                        if (it is SettingContentsCategoryVo) {
                            // carry over the expand state of categories already shown
                            val index = adapterList.indexOf(it)
                            if (index > -1) {
                                val oldIt = adapterList[index] as SettingContentsCategoryVo
                                it.isExpand = oldIt.isExpand
                            } else {
                                // Categories that were not shown before start collapsed.
                                it.isExpand = false
                            }
                            // For example, new contents [A, B], with A shown expanded and B new,
                            // give [A, A's children, B]. The children come from the fresh A, not
                            // from the old one.
                            if (it.isExpand) list.addAll(it.child)
                        }
                    }
                    return ItemDiffer(list, adapterList, mCalculator)
                }
            }
        }.runIO(object : FastTask.Result<ItemDiffer>() {
            override fun success(itemDiff: ItemDiffer) {
                if (isActive()) mView.showSettingContents(itemDiff)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteSettingItem(vo: SettingContentsItemVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                SettingManager.deleteItem(vo.id)
                // The refresh is posted only after the delete returns, so a failing delete skips
                // it.
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteSettingCategory(vo: SettingContentsCategoryVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The category is removed by id alone. The view's list is not edited here; only a
                // refresh is posted afterwards.
                SettingManager.deleteCategory(vo.id)
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun onDetach() {
        // Releases the throttle that runs getSettingContentsFinal.
        mThrottle.destroy()
    }
}
