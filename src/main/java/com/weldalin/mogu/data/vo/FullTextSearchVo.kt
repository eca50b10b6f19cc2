/*
 * Holds one chapter's search hits, with count caching the hit list size.
 */
package com.weldalin.mogu.data.vo

import com.sellarel.view.replace.TextBlock

/**
 * 全文搜索列表数据
 */
class FullTextSearchVo(val chapterId:Long, val title:String, var content:String, var searchBlocks:List<TextBlock>) {
    var count = searchBlocks.size

    /**
     * 更新搜索结果
     */
    fun updateSearchBlock(searchBlocks:List<TextBlock>) {
        // Both are set together so count matches the new list.
        this.count = searchBlocks.size
        this.searchBlocks = searchBlocks
    }
}
