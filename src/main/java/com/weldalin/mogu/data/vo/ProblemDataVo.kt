/*
 * Wraps one of six writer records (volume, chapter, outline, setting category, setting item,
 * setting property) in one common shape: a Chinese type label, the record's id, a title and a body
 * text. Each constructor chooses which source fields become title and content.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.po.writer.OutlinePo
import com.weldalin.mogu.data.po.writer.SettingCategoryPo
import com.weldalin.mogu.data.po.writer.SettingItemPo
import com.weldalin.mogu.data.po.writer.SettingPropertyPo
import com.weldalin.mogu.data.po.writer.VolumePo

class ProblemDataVo {

    /**
     * Set once per constructor and never changed, so it tells which kind of record documentId
     * belongs to.
     */
    val name: String
    /**
     * Holds the source record's id; its meaning depends on name, since ids come from different
     * record types.
     */
    var documentId: Long
    var title: String
    var content: String

    /**
     * 【卷】Vo
     */
    constructor(po: VolumePo) {
        name = "卷"
        documentId = po.id
        title = po.name
        content = po.intro
    }

    /**
     * 【章节】Vo
     */
    constructor(po: ChapterPo) {
        name = "章节"
        documentId = po.id
        title = po.title
        content = po.content
    }

    /**
     * 【大纲】Vo
     */
    constructor(po: OutlinePo) {
        name = "大纲"
        documentId = po.id
        title = po.title
        content = po.content
    }

    /**
     * 【设定分类】Vo
     */
    constructor(po: SettingCategoryPo) {
        name = "设定分类"
        documentId = po.id
        title = po.name
        // Setting categories have no body text, so content gets the fixed placeholder "无".
        content = "无"
    }

    /**
     * 【设定条目】Vo
     */
    constructor(po: SettingItemPo) {
        name = "设定条目"
        documentId = po.id
        title = po.name
        content = po.intro
    }

    /**
     * 【设定属性】Vo
     */
    constructor(po: SettingPropertyPo) {
        name = "设定属性"
        documentId = po.id
        title = po.name
        content = po.content
    }

}
