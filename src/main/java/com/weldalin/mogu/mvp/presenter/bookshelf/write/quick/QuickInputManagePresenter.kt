/*
 * Connects the quick-input screen to four background tasks, one per operation, each run through
 * runIO with mView. Loading only shows the list, save only notifies, while create and delete
 * notify then show the list their task changed, which is the same list object the view passed in.
 * Every callback checks isActive() before reaching mView.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask

class QuickInputManagePresenter : QuickInputManageContract.Presenter() {
    override fun getQuickInput(bookId: Long) {
        GetQuickInputTask(bookId).runIO(object : FastTask.Result<MutableList<String>>() {
            override fun success(quickInputList: MutableList<String>) {
                if (isActive()) mView.showQuickInput(quickInputList)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    /**
     * The list is stored as given; success reports callbackQuickInputUpdate without a new list.
     */
    override fun save(bookId: Long, quickInputList: MutableList<String>) {
        SaveQuickInputTask(bookId, quickInputList).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) mView.callbackQuickInputUpdate()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun create(bookId: Long, quickInputList: MutableList<String>, text: String) {
        CreateQuickInputTask(quickInputList, text, bookId).runIO(object : FastTask.Result<MutableList<String>>() {
            override fun success(quickInputList: MutableList<String>) {
                // The notice comes before showQuickInput, so the view sees the update signal
                // before the redrawn list.
                if (isActive()) {
                    mView.callbackQuickInputUpdate()
                    mView.showQuickInput(quickInputList)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun delete(bookId: Long, quickInputList: MutableList<String>, text: String) {
        DeleteQuickInputTask(quickInputList, text, bookId).runIO(object : FastTask.Result<MutableList<String>>() {
            override fun success(quickInputList: MutableList<String>) {
                // Same order as create; the list shown is the caller's list minus the first
                // matching text.
                if (isActive()) {
                    mView.callbackQuickInputUpdate()
                    mView.showQuickInput(quickInputList)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }
}
