/*
 * Maps app preferences onto fixed keys in AppCache, so callers work with settings by meaning
 * rather than by raw key strings. The logged-in user ID, the writing background image path, the
 * writing-symbol order and its disabled set, four list sort flags and a highlight flag all live in
 * the shared default store. The visible writing symbols come from two entries. A saved
 * space-joined order overrides the R.array.write_symbol resource, and the result is then filtered
 * by the saved disabled set.
 */
package com.weldalin.mogu.mvp.model.cache

import android.content.Context
import android.net.Uri

import com.weldalin.mogu.R

object AppCacheHolder {
    
    /**
     * 登录用户ID
     */
    private const val ACCOUNT_LOGIN_UID = "master_uid"
    
    fun saveLoginUserId(uid: String) {
        AppCache.putString(ACCOUNT_LOGIN_UID, uid)
    }
    
    fun getLoginUserId(): String {
        // Yields an empty string when no ID has been saved or after clearLoginUserId.
        return AppCache.getString(ACCOUNT_LOGIN_UID, "")
    }
    
    fun clearLoginUserId() {
        AppCache.remove(ACCOUNT_LOGIN_UID)
    }
    
    /**
     * 上次写作背景选择的图片（路径）
     */
    fun getWriteBackgroundImageLocal(): String? {
        // Null until setWriteBackgroundImageLocal has stored a path.
        return AppCache.string("imageLocal")
    }
    
    fun setWriteBackgroundImageLocal(imageLocal: String) {
        AppCache.putString("imageLocal", imageLocal)
    }
    
    fun getWriteBackgroundImageLocalUri(): Uri? {
        // Reads the same key as getWriteBackgroundImageLocal and parses it into a Uri; it stays
        // null when nothing is stored.
        return AppCache.string("imageLocal")?.let { Uri.parse(it) }
    }
    
    /**
     * 写作字符
     */
    fun getWriteSymbolList(context: Context): List<String> {
        val all = getWriteSymbolAll(context)
        val disable = getWriteSymbolDisable()
        // Keeps the order from getWriteSymbolAll and drops each disabled symbol; for example, all
        // [a, b, c] with disabled {b} gives [a, c].
        return all.filterTo(ArrayList(all.size)) { it !in disable }
    }
    
    fun getWriteSymbolAll(context: Context): List<String> {
        // A saved order wins; without one, the resource array supplies the default list.
        return AppCache.string("write_symbol_sorted")?.let {
            // Splitting on a single space mirrors the joinToString(" ") in setWriteSymbolSorted,
            // so the two must keep the same separator.
            it.split(" ")
        } ?: context.resources.getStringArray(R.array.write_symbol).toList()
    }
    
    fun setWriteSymbolSorted(list: List<String>) {
        AppCache.putString("write_symbol_sorted", list.joinToString(" "))
    }
    
    fun getWriteSymbolDisable(): Set<String> {
        // Empty when never saved, so by default no symbol is filtered out.
        return AppCache.getStringSet("write_symbol_disable")
    }
    
    fun setWriteSymbolDisable(list: Set<String>) {
        AppCache.putStringSet("write_symbol_disable", list)
    }
    
    /**
     * This and the sort flags below all read false when never set.
     */
    fun getChapterContentsOrderByDesc(): Boolean {
        return AppCache.getBoolean("chapter_contents_order_by_desc", false)
    }
    
    fun setChapterContentsOrderByDesc(orderByDesc: Boolean) {
        AppCache.putBoolean("chapter_contents_order_by_desc", orderByDesc)
    }
    
    fun getChapterTrashOrderByAsc(): Boolean {
        return AppCache.getBoolean("chapter_trash_order_by_asc", false)
    }

    fun setChapterTrashOrderByAsc(orderByDesc: Boolean) {
        AppCache.putBoolean("chapter_trash_order_by_asc", orderByDesc)
    }
    
    fun getNotebookHomeOrderByAsc(): Boolean {
        return AppCache.getBoolean("notebook_home_order_by_asc", false)
    }
    
    fun setNotebookHomeOrderByAsc(orderByDesc: Boolean) {
        AppCache.putBoolean("notebook_home_order_by_asc", orderByDesc)
    }
    
    fun getNotebookFolderOrderByAsc(): Boolean {
        return AppCache.getBoolean("notebook_folder_order_by_asc", false)
    }
    
    fun setNotebookFolderOrderByAsc(orderByDesc: Boolean) {
        AppCache.putBoolean("notebook_folder_order_by_asc", orderByDesc)
    }
    
    /**
     * 是否高亮未写字数？
     */
    fun isHighlightNoWrite(): Boolean {
        // False unless setHighlightNoWrite has stored true.
        return AppCache.getBoolean("highlight_no_write", false)
    }
    
    fun setHighlightNoWrite(isHighlightNoWrite: Boolean) {
        AppCache.putBoolean("highlight_no_write", isHighlightNoWrite)
    }
}
