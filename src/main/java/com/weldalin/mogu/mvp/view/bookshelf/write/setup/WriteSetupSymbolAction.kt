/*
 * Lets symbol settings query and change whether a symbol is disabled.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

interface WriteSetupSymbolAction {
    fun isDisable(value: String): Boolean
    fun operateSymbol(value: String, disable: Boolean)
}
