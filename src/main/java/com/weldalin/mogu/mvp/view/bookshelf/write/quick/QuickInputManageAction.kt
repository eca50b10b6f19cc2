/*
 * Lets a caller request that one quick-input string be deleted.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.quick

interface QuickInputManageAction {
    fun delete(item: String)
}
