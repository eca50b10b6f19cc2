/*
 * Loads and changes one bookshelf group for a GroupBookContract view, always reading the target id
 * from mView.getGroupId(). Each action builds a FastTask: the value its task() returns is handed
 * to success(), and errors go to fail(). Every callback checks isActive before it touches the
 * view. onAttach also listens for EventRefreshBookshelf, so the view refreshes when the shelf
 * changes elsewhere.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.group

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventRefreshBookshelf
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager
import com.trello.rxlifecycle3.android.ActivityEvent

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 组-书本
 */
class GroupBookPresenter : GroupBookContract.Presenter() {
    
    override fun onAttach() {
        super.onAttach()
        // The subscription is tied to the DESTROY lifecycle event and delivers on the Android main
        // thread, so refresh() runs on the UI thread and stops once the activity is destroyed.
        object : RxBus.BindEvent<EventRefreshBookshelf>(EventRefreshBookshelf::class.java, getLifecycle(ActivityEvent.DESTROY), AndroidSchedulers.mainThread()) {
            override fun accept(event: EventRefreshBookshelf) {
                // 当前组被删除时不刷新
                if (isActive && !event.hasDelete(mView.getGroupId())) {
                    mView.refresh()
                }
            }
        }.subscribe()
    }
    
    override fun getGroupName() {
        object : FastTask<String>() {
            override fun task(): String {
                return GroupManager.getGroup(mView.getGroupId()).name
            }
        }.runIO(object : FastTask.Result<String>() {
            override fun success(name: String) {
                if (isActive) mView.showGroupName(name)
            }
    
            override fun fail(error: Throwable, info: String) {
                error.printStackTrace()
                if (isActive) mView.fail(error, info)
            }
        })
    }
    
    override fun getGroupBookshelf() {
        object : FastTask<ArrayList<Vo>>() {
            override fun task(): ArrayList<Vo> {
                // The results are copied one by one into a new ArrayList<Vo>, so the view always
                // receives a fresh list with exactly the task's declared type.
                val res = BookshelfManager.getBookPlace(mView.getGroupId())
                val list = ArrayList<Vo>()
                res.forEach {
                    list.add(it)
                }
                return list
            }
        }.runIO(object : FastTask.Result<ArrayList<Vo>>() {
            override fun success(vos: ArrayList<Vo>) {
                if (isActive) mView.showBookshelfData(vos)
            }
    
            override fun fail(error: Throwable, info: String) {
                error.printStackTrace()
                if (isActive) mView.fail(error, info)
            }
        })
    }
    
    override fun dissolve() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                GroupManager.dissolve(mView.getGroupId())
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                // The view is told only after GroupManager.dissolve has returned; if it throws,
                // the view gets fail() and dissolve() is not called.
                if (isActive) mView.dissolve()
            }
    
            override fun fail(error: Throwable, info: String) {
                error.printStackTrace()
                if (isActive) mView.fail(error, info)
            }
        })
    }
}
