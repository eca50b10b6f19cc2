/*
 * Declares one callback that passes a VolumeManageVo to showVolumeManageMore.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import com.weldalin.mogu.data.vo.VolumeManageVo

/**
 * 卷管理的Action
 */
interface VolumeManageAction {

    fun showVolumeManageMore(vo: VolumeManageVo)
}
