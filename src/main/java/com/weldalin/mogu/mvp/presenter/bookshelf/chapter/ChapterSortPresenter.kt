/*
 * Builds the chapter-sorting data for one book and writes reordered chapters back. getChapterSort
 * reads volumes and chapters through VolumeManager and ChapterManager, groups chapters under their
 * volume and hands the view a flat list of volume rows. saveChapterSort walks that list after the
 * user has edited it, renumbers each volume's children and sends only changed chapters to
 * ChapterManager. Both run their work through FastTask.runIO and report to the view only while
 * isActive() holds.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.po.writer.VolumePo
import com.weldalin.mogu.data.vo.ChapterContents
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.tool.util.DateTimeUtil

class ChapterSortPresenter : ChapterSortContract.Presenter() {
    override fun getChapterSort(bookId: Long) {
        object : FastTask<List<ChapterContents>>() {
            override fun task(): List<ChapterContents> {
                val volumes = VolumeManager.getVolumeInContents(bookId)
                val chapters = ChapterManager.getChapterInContents(bookId)
                // Chapters are bucketed by volumeId so each volume finds its children in one
                // lookup; each bucket keeps the order ChapterManager returned.
                val volumeChapters = HashMap<Long, ArrayList<ChapterPo>>(volumes.size)
                chapters.forEach {
                    // Reuse this volume's bucket or create one and store it before adding, so
                    // later chapters land in the same list.
                    val list = volumeChapters[it.volumeId] ?: ArrayList()
                    volumeChapters[it.volumeId] = list
                    list.add(it)
                }
                val list = ArrayList<ChapterContents>()
                // Holds the volume built in the previous pass so each volume can link back to the
                // one before it; the first volume gets null.
                var previous: ChapterContentsVolumeVo? = null
                volumes.forEach { volumePo ->
                    val volume = ChapterContentsVolumeVo(
                        volumePo.id, volumePo.bookId, volumePo.name, volumePo.sort, ""
                    )
                    // Chapters whose volumeId matches no returned volume are never read from the
                    // map, so they do not appear in the result.
                    val chds = volumeChapters[volumePo.id]
                    // A volume with no chapters gets an empty child list, so its count reads 0章.
                    val childList = chds?.map {
                        ChapterContentsChapterVo(
                            it.id,
                            it.bookId,
                            it.title,
                            it.sort,
                            "${it.wordCount}字",
                            it.volumeId,
                            DateTimeUtil.string(it.updatedAt, "yyyy.MM.dd HH:mm")
                        ).apply {
                            // This back-reference is what saveChapterSort later compares with the
                            // chapter's stored volumeId to detect a move.
                            parent = volume
                        }
                    } ?: arrayListOf()
                    volume.count = "${childList.size}章"
                    volume.isExpand = false
                    volume.previous = previous
                    volume.childs = childList
                    previous = volume
                    list.add(volume)
                    // isExpand was set false just above, so the list holds only volume rows and
                    // chapters are reachable through childs.
                    if (volume.isExpand) {
                        list.addAll(childList)
                    }
                }
                return list
            }
        }.runIO(
            object : FastTask.Result<List<ChapterContents>>() {
                override fun success(places: List<ChapterContents>) {
                    if (isActive()) {
                        mView.showChapterSort(places)
                    }
                }

                override fun fail(error: Throwable, info: String) {
                    if (isActive()) {
                        mView.fail(error, info)
                    }
                }
            }, mView
        )
    }


    override fun saveChapterSort(contents: List<ChapterContents>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Parallel lists: index i of each describes the same chapter, as its id, new sort
                // value and target volume id.
                val modifyChapterId = ArrayList<Long>()
                val modifyChapterSort = ArrayList<Int>()
                val modifyParentId = ArrayList<Long>()
                contents.forEach {
                    // Only volume rows are read; chapter rows in contents are reached through
                    // their volume's childs instead.
                    if (it is ChapterContentsVolumeVo) {
                        var sort = 0
                        it.childs.forEach { child ->
                            sort += 100
                            // Sort restarts at 100 per volume and steps by 100, so positions 1, 2,
                            // 3 get 100, 200, 300; a chapter stored as 300 at position 2 is
                            // recorded with 200, and one whose volumeId differs from its parent's
                            // id is recorded as moved.
                            if (child.volumeId != child.parent.id || child.sort != sort) {
                                modifyChapterId.add(child.id)
                                modifyChapterSort.add(sort)
                                modifyParentId.add(child.parent.id)
                            }
                        }
                    }
                }
                // Called even when nothing changed, in which case all three lists are empty.
                ChapterManager.modifyChapterSort(modifyChapterId, modifyChapterSort, modifyParentId)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            // showDialog here and hideDialog in stop bracket the whole save.
            override fun start() {
                showDialog()
            }

            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.saveChapterSort()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }

            override fun stop() {
                hideDialog()
            }
        }, mView)
    }
}
