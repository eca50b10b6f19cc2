/*
 * Callbacks a setting list row uses to ask its host to delete a setting item, or to delete or
 * release a setting category.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface WriteSettingAction : FragmentAction {

    fun deleteSettingItem(item: SettingContentsItemVo)

    fun deleteSettingCategory(item: SettingContentsCategoryVo)

    fun releaseSettingCategory(item: SettingContentsCategoryVo)
}
