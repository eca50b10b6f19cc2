/*
 * Lists and deletes problem records held by the volume, chapter, outline and setting managers.
 * loadProblemData gathers each manager's records into one list of ProblemDataVo for the view. The
 * remove methods pick the manager by the item's name text and pass it the item's documentId. All
 * three methods run their work in a FastTask and report back only while the presenter is active.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.ProblemDataVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager

class RepairDataPresenter:RepairDataContract.Presenter() {

    override fun loadProblemData() {
        object : FastTask<List<ProblemDataVo>>() {
            override fun task(): List<ProblemDataVo> {
                // The order of the list is fixed by the calls below: volumes, chapters and
                // outlines, then setting categories, items and properties. If every manager
                // returns nothing, the list is empty and is still passed to showProblemData.
                val list = mutableListOf<ProblemDataVo>()
                VolumeManager.getProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                ChapterManager.getProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                OutlineManager.getProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                SettingManager.getCategoryProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                SettingManager.getItemProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                SettingManager.getPropertyProblemData().forEach {
                    list.add(ProblemDataVo(it))
                }
                return list
            }
        }.runIO(object : FastTask.Result<List<ProblemDataVo>>() {
            override fun success(data: List<ProblemDataVo>) {
                if (isActive) {
                    mView.showProblemData(data)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)

    }

    override fun removeProblemData(vo: ProblemDataVo) {
        object:FastTask<Ignore>(){
            override fun task(): Ignore {
                // The branch is chosen by exact match on vo.name. A name outside these six matches
                // no branch, so no deletion is made, yet the task still returns normally and
                // cbDeleteProblemData is called.
                when (vo.name){
                    "卷"->VolumeManager.removeProblemData(vo.documentId)
                    "大纲"->OutlineManager.removeProblemData(vo.documentId)
                    "章节"->ChapterManager.removeProblemData(vo.documentId)
                    "设定分类"->SettingManager.removeCategoryProblemData(vo.documentId)
                    "设定属性"->SettingManager.removePropertyProblemData(vo.documentId)
                    "设定条目"->SettingManager.removeItemProblemData(vo.documentId)
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {

            override fun success(data: Ignore) {
                if (isActive){
                    mView.cbDeleteProblemData(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)

    }

    override fun removeAllProblemData(list: List<ProblemDataVo>) {
        object:FastTask<Ignore>(){
            override fun task(): Ignore {
                // Records are deleted one by one in list order. If one deletion throws, the ones
                // after it are not attempted, the earlier ones are not rolled back here, and the
                // task ends with that error instead of reaching cbRemoveAllProblemData.
                list.forEach {
                    when (it.name){
                        "卷"->VolumeManager.removeProblemData(it.documentId)
                        "大纲"->OutlineManager.removeProblemData(it.documentId)
                        "章节"->ChapterManager.removeProblemData(it.documentId)
                        "设定分类"->SettingManager.removeCategoryProblemData(it.documentId)
                        "设定属性"->SettingManager.removePropertyProblemData(it.documentId)
                        "设定条目"->SettingManager.removeItemProblemData(it.documentId)
                    }
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            // Of the three operations, only the bulk removal shows a dialog, and stop closes it
            // again.
            override fun start() {
                showDialog()
            }

            override fun success(data: Ignore) {
                if (isActive){
                    mView.cbRemoveAllProblemData()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
            override fun stop() {
                hideDialog()
            }
        }, mView)

    }

}
