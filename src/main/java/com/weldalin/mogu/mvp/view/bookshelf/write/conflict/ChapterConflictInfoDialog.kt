/*
 * Supplies the two title and text pairs that the DiffIntroduceDialog base shows. The first pair
 * explains why chapter sync conflicts happen, and the second explains how to resolve one by
 * keeping either version. ChapterConflictActivity opens this dialog from its info button.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.conflict

import com.weldalin.mogu.mvp.view.dialog.DiffIntroduceDialog

/**
 * 章节同步冲突-说明
 */
class ChapterConflictInfoDialog: DiffIntroduceDialog() {

    override fun title1(): String {
        return "关于同步冲突"
    }

    override fun content1(): String {
        return "当多台设备同时编辑同一章节或其他异常情况时，会造成章节同步冲突，冲突发生时，需及时解决问题，否则该章节不会继续上传云端"
    }

    override fun title2(): String {
        return "解决方案"
    }

    override fun content2(): String {
        return "点击页面底部选择“保留本地版本”或“替换为云端版本”，选择一个版本的内容进行保留，删除冲突的另一版本，从而解决冲突"
    }

    companion object {
        fun newInstance(): ChapterConflictInfoDialog {
            return ChapterConflictInfoDialog()
        }
    }
}
