/*
 * Fragment callbacks for creating setting entries: save an item with name and intro, or save or
 * delete a property with name and content.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.data.vo.SettingPropertyVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface CreateSettingItemAction : FragmentAction {

    /** 保存项 */
    fun saveItem(item: SettingItemVo?, name: String?, intro: String?)

    /** 保存属性 */
    fun saveProperty(property: SettingPropertyVo?, name: String?, content: String?)

    // 删除属性
    fun deleteProperty(property: SettingPropertyVo?)
}
