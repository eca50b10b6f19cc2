/*
 * Outline view data whose words value is counted from content once at construction, so later
 * content edits leave it unchanged.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.WriteUtil

class OutlineVo(
    var id: Long,
    val bookId: Long,
    var title: String,
    var content: String
) {
    var words = WriteUtil.wordsCount(content)
}
