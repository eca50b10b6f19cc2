/*
 * Provides the fixed list of tools offered in the writing settings, each pairing a view id, an
 * icon drawable and a label; the list is filled once on first access, and its order is the order
 * added here.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.R

import java.util.ArrayList

/**
 * 写作设置功能列表
 */
object WriteFeature {
    class Func(
            val id: Int,
            val icon: Int,
            val name: String
    )

    val funcList: ArrayList<Func> = ArrayList(0)

    init {
        funcList.add(Func(R.id.search, R.drawable._icon_search_all, "全文搜索"))
        funcList.add(Func(R.id.sensitive, R.drawable._icon_sensitive_words, "敏感词检测"))
        funcList.add(Func(R.id.named, R.drawable._icon_random_name, "随机取名"))
        funcList.add(Func(R.id.note, R.drawable._icon_notes, "笔记便签"))
        funcList.add(Func(R.id.composing, R.drawable._icon_typesetting, "一键排版"))
        funcList.add(Func(R.id.content, R.drawable._icon_copy_text, "复制正文"))
        funcList.add(Func(R.id.title, R.drawable._icon_copy_title, "复制标题"))
    }
}
