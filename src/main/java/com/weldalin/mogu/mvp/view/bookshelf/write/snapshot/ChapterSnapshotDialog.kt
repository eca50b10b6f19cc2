/*
 * Shows help text in two titled sections about local chapter snapshots, filling the slots that
 * DiffIntroduceDialog provides: what a snapshot is, and which version snapshots are compared
 * against.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.snapshot

import com.weldalin.mogu.mvp.view.dialog.DiffIntroduceDialog

class ChapterSnapshotDialog : DiffIntroduceDialog() {

    override fun title1() = "关于本地快照"

    override fun content1() = "本地快照是章节内容的操作记录文件，仅保存在设备本地，不上传云端，删除不会影响章节存储。点击右侧快照列表即可切换查看不同快照内容，新增或删减的内容将会进行标注。"

    override fun title2() = "快照对比规则"

    override fun content2() = "本地快照的内容对比，仅针对上一版本，并非针对最新快照，请注意查看页面上方表明的对比版本"

    companion object {
        fun newInstance(): ChapterSnapshotDialog {
            return ChapterSnapshotDialog()
        }
    }
}
