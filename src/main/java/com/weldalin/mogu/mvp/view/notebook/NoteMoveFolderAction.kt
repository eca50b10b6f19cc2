package com.weldalin.mogu.mvp.view.notebook

import com.weldalin.mogu.data.vo.NoteMoveFolderVo

/**
 * 笔记移动对应文件夹的行为
 */
interface NoteMoveFolderAction {
    /**
     * 获取选择的文件夹id
     *
     * @return 文件夹id
     */
    val selectGroupId: Long

    /**
     * 设置选择的文件夹
     *
     * @param vo 文件夹对应的VO
     */
    fun setSelectGroup(vo: NoteMoveFolderVo)
}
