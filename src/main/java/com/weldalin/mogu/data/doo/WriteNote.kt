/*
 * Holds one inspiration note being edited. changeContent recomputes the word count and the title,
 * which is the content passed through Values.substring with 50. flash() compares title, content
 * and words against hash snapshots and sets each Flash field to the new value only when it
 * changed, or to null when it did not. Callers therefore run flash after edits and read those
 * fields before the next flash.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.NoteUtil
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.WriteUtil

/**
 * 灵感笔记
 */
class WriteNote(
    /** 灵感笔记文件夹Id */
    var folderId: Long,
    /** 笔记Id，为 -1 时说明未创建过 */
    var noteId: Long,
    /** 修改时间 */
    var modifyTime: Long,
    content: String = "",
    style: String = NoteUtil.defaultStyle(),
    /** 图片 */
    var image: String = "", // 多图用;分隔
    var imageThumb: String = "" // 多图用;分隔
) {
    /** 笔记是否创建过 */
    fun isCreated() = noteId != -1L

    /** 标题 */
    var title: String = Values.substring(content, 50)
        private set

    /** 内容 */
    var content = content
        private set

    /** 默认为 "笔记默认风格" */
    var style = style

    /** 字数 */
    var words = WriteUtil.wordsCount(content)
        private set

    /**
     * 修改内容
     * 这里保存修改后的内容，但不更新 hash Code，在 flash 时再更新
     */
    fun changeContent(text: String) {
        content = text
        words = WriteUtil.wordsCount(text) // 更新字数
        title = Values.substring(content, 50) // 更新标题
    }

    // flash 时产生，未变化时为 null
    var titleFlash: String? = null
        private set
    var contentFlash: String? = null
        private set
    var wordsFlash: Int? = null
        private set

    /**
     * Snapshots are taken from the constructor values. They are declared after title, content and
     * words, which must already be set when these initialisers run.
     */
    private var titleHash = title.hashCode()
    private var contentHash = content.hashCode()
    private var wordsHash = words.hashCode()
    fun flash() {
        if (title.hashCode() != titleHash) {
            titleFlash = title
            titleHash = title.hashCode()
        } else titleFlash = null

        if (content.hashCode() != contentHash) {
            contentFlash = content
            contentHash = content.hashCode()
        } else contentFlash = null

        if (words.hashCode() != wordsHash) {
            wordsFlash = words
            wordsHash = words.hashCode()
        } else wordsFlash = null
    }

    val modifyTime_2: String
        get() {
            // A noteId of -1 picks the creation label and any other id picks the edit label; both
            // format modifyTime.
            val format = if (isCreated()) "编辑于 MM月dd日 HH:mm"
            else "创建于 MM月dd日 HH:mm"
            return DateTimeUtil.string(modifyTime, format)
        }

    val styleColor: String get() = NoteUtil.getStyleColor(style)

    /** 获取多图信息 */
    val noteImages: List<NoteImageVo>
        get() {
            return if (image.isEmpty()) ArrayList(0)
            else {
                // Thumbnails match images by position, so imageThumb needs at least as many
                // ";"-separated entries as image; e.g. "a;b" with "ta;tb" gives two pairs.
                image.split(";").mapIndexed { i, url ->
                    NoteImageVo(url, imageThumb.split(";")[i])
                }
            }
        }
}
