/*
 * Category node in the settings directory tree. It keeps the expand state, a link to the previous
 * category and its child items. As a Differ, list diffs match categories by id and then compare
 * their names.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 设定目录类型
 */
class SettingContentsCategoryVo(id: Long, bookId: Long, name: String, sort: Int):
    SettingContents(id, bookId, name, sort), Differ<SettingContentsCategoryVo> {

    /**
     * 是否展开
     */
    var isExpand: Boolean = false

    /**
     * 前一个分类
     */
    var previous: SettingContentsCategoryVo? = null

    /**
     * 子级
     */
    lateinit var child: List<SettingContentsItemVo>

    /**
     * diff计算
     */
    override fun areItemsTheSame(other: SettingContentsCategoryVo): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: SettingContentsCategoryVo): Boolean {
        // Only name counts as content, so changes to sort, isExpand, previous or child never mark
        // a category as changed.
        return name == other.name
    }

    override fun getChangePayload(other: SettingContentsCategoryVo): Diffs.Payload {
        // The payload lists the names of changed fields, and here it holds at most "name".
        val payload = Diffs.payload()
        if (name != other.name) {
            payload.add("name")
        }
        return payload
    }

}
