/*
 * Presenter for volume management. Each request runs its task through runIO and reports to the
 * view only while isActive() holds. Loading passes the list straight to showVolumeManage, saving a
 * sort only signals saveVolumeSort, and trashing calls deleteVolume with the same vo so the view
 * removes it locally. All failures go to mView.fail. Separately, a refresh event on RxBus makes
 * the view reload.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventRefreshChapterContents
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class VolumeManagePresenter : VolumeManageContract.Presenter() {
    /**
     * After super.onAttach(), the subscription is tied to getLifecycle(ActivityEvent.DESTROY), and
     * events arrive on the Android main thread, where mView.refresh() runs.
     */
    override fun onAttach() {
        super.onAttach()
        // 收到目录刷新事件时,刷新
        object : RxBus.BindEvent<EventRefreshChapterContents>(
                EventRefreshChapterContents::class.java,
                getLifecycle(ActivityEvent.DESTROY),
                AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshChapterContents) {
                if (isActive()) mView.refresh()
            }
        }.subscribe()
    }

    override fun getVolumeManage(bookId: Long) {
        GetVolumeManageTask(bookId).runIO(object : FastTask.Result<List<VolumeManageVo>>() {
            override fun success(places: List<VolumeManageVo>) {
                if (isActive()) {
                    mView.showVolumeManage(places)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun saveVolumeSort(vos: List<VolumeManageVo>) {
        SaveVolumeSortTask(vos).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.saveVolumeSort()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun trashVolume(vo: VolumeManageVo) {
        // TrashVolumeTask also clears the volume's writing record before success fires.
        TrashVolumeTask(vo).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.deleteVolume(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }
}
