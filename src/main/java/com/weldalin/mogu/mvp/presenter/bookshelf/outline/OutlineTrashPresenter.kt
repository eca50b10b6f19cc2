/*
 * Drives the outline trash list. Each request wraps one task from this package (load, recover or
 * delete), runs it with runIO and mView, and reports the result to the view. Both success and
 * failure check isActive first, so a result that arrives after the presenter stops being active is
 * dropped instead of reaching mView. Recover and delete pass the same vo they were given back to
 * the view, so it can find that entry.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.OutlineTrashVo

class OutlineTrashPresenter : OutlineTrashContract.Presenter() {

    override fun getOutlineTrash(bookId: Long) {
        GetOutlineTrashTask(bookId).runIO(object : FastTask.Result<List<OutlineTrashVo>>() {
            override fun success(vos: List<OutlineTrashVo>) {
                if (isActive) {
                    mView.showOutlineTrash(vos)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        },mView)
    }

    override fun recoverOutline(vo: OutlineTrashVo) {
        RecoverOutlineTask(vo).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                // By this point the task has already posted an outline refresh event.
                if (isActive) {
                    mView.callbackRecoverOutline(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        },mView)
    }

    override fun deleteOutline(vo: OutlineTrashVo) {
        DeleteOutlineTask(vo).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    mView.callbackDeleteOutline(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        },mView)
    }
}
