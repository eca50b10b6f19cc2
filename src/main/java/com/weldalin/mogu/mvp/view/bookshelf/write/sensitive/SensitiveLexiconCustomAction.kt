/*
 * Callback through which a word row asks its host screen to delete that word.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.sensitive

interface SensitiveLexiconCustomAction {
    fun delete(item: String)
}
