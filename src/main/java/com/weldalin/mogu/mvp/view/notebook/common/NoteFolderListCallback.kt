/*
 * Declares the events a note folder list reports to its host screen.
 */
package com.weldalin.mogu.mvp.view.notebook.common

import com.weldalin.mogu.data.vo.FolderCardVo

interface NoteFolderListCallback {

    fun onShowFolder(vo: FolderCardVo)

    fun onDeleteFolder()

    fun onRenameFolder(name: String)
}
