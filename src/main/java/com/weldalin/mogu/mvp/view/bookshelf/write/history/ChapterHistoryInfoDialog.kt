/*
 * Supplies the two title and body text pairs for the DiffIntroduceDialog base: how chapter history
 * versions are recorded and uploaded, and that each version is compared against the one before it
 * rather than the latest.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.history

import com.weldalin.mogu.mvp.view.dialog.DiffIntroduceDialog

class ChapterHistoryInfoDialog : DiffIntroduceDialog() {
    companion object {
        fun newInstance() = ChapterHistoryInfoDialog()
    }
    
    override fun title1() = "关于历史版本"
    
    override fun content1() = "历史版本是系统自动记录生成并上传云端的章节记录文件，仅有编辑操作过的内容会进行上传，仅导入内容目前无法自动上传历史版本。"
    
    override fun title2() = "历史版本展示规则"
    
    override fun content2() = "历史版本会显示内容对比，针对上一版本变化的内容会进行标注，并非针对最新版本或现有章节内容对比，请注意查看页面上方表明的对比版本"
}
