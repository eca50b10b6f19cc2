package com.weldalin.mogu.mvp.view.bookshelf.setting

import com.weldalin.mogu.data.vo.SettingCategoryReleaseVo

/**
 * 切换父条目操作
 */
interface SettingCategoryReleaseAction {

    /**
     * @param vo 点击的vo
     */
    fun selectCategory(vo: SettingCategoryReleaseVo)
}
