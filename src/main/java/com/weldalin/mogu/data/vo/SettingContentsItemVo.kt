/*
 * Item node under a category in the settings directory, holding its category id and intro text.
 * The parent link is assigned after construction and must be set before it is read. Diffs match
 * items by id and treat them as changed when name or intro differs.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 设定目录条目类型，内容关联的目录设定
 */
class SettingContentsItemVo(id: Long, bookId: Long, name: String, sort: Int, val categoryId: Long, val intro: String):
    SettingContents(id, bookId, name, sort), Differ<SettingContentsItemVo> {

    /**
     * 所属分类
     */
    lateinit var parent: SettingContentsCategoryVo

    /**
     * diff计算
     */
    override fun areItemsTheSame(other: SettingContentsItemVo): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: SettingContentsItemVo): Boolean {
        if (name != other.name) {
            return false
        }
        return intro == other.intro
    }

    /**
     * Each changed field is named, so an item that was renamed and had its intro edited gives both
     * "name" and "intro"; a change only to sort gives an empty payload.
     */
    override fun getChangePayload(other: SettingContentsItemVo): Diffs.Payload {
        val payload = Diffs.payload()
        if (name != other.name) {
            payload.add("name")
        }
        if (intro != other.intro) {
            payload.add("intro")
        }
        return payload
    }

}
